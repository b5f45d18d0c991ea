/*
 * Holds static state that the result screen reads and changes, and builds the share chooser for a
 * saved image.
 */
package com.evmelio.face.mixo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.evmelio.face.mixo.BuildConfig;

import java.io.File;

/**
 * The result screen's gallery folder, its count of saves and shares, and the share intent.
 */
public class CommonUtil {
	/**
	 * Folder under the public Pictures directory that results are saved to.
	 */
	public static String saveFolder = "FaceMixo";

	public static int counter = 0;

	/**
	 * Offers the image file to other apps through the app's FileProvider.
	 */
	public static void shareImage(Activity activity, String path) {
		// The authority must match the provider declared for the app; a file outside its
		// configured paths makes getUriForFile throw IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".provider", new File(path));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the chosen app read the content Uri without a storage permission of its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
