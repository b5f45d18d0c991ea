/*
 * Answers whether a package is installed, either by its name or by a store link that carries the
 * name.
 */
package com.velvitia.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags of 0 request no extra data; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			// The NameNotFoundException thrown for an absent package becomes false.
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The package is what follows "id=" in a store link, up to the next "&", such as
	 * market://details?id=pkg&hl=en. A link without it counts as not installed.
	 */
	public static boolean isLinkInstalled(Activity activity, String link) {
		int idx = link.indexOf("id=");
		if (idx < 0) return false;
		// With no "&" after the id, split returns the whole rest of the link as the package name.
		return isPackageInstalled(activity, link.substring(idx + "id=".length()).split("&")[0]);
	}
}
