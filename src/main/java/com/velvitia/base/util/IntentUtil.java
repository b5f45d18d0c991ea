/*
 * Hands a URL to the system so another app can open it.
 */
package com.velvitia.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {
	/**
	 * Opens the url with whatever app handles ACTION_VIEW for it.
	 */
	public static void openUrl(Context context, String url) {
		// If no app handles the URL, startActivity throws ActivityNotFoundException, which is not
		// caught here.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
