/*
 * Static helpers with no shared state: a hex digest for naming crops, the folder for camera output
 * and a readable name for a picked Uri.
 */
package com.evmelio.face.mixo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the photo picker: crop names, the camera folder and a picked photo's name.
 */
public class ImageFileUtils {
	/**
	 * The 32 hex digits of the MD5 of text.
	 */
	public static String md5(String text) {
		try {
			// getBytes uses the platform's default charset, so the digest of non-ASCII text
			// depends on it.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			// %032x pads with leading zeros; without it, a digest whose first byte is below 0x10
			// would print fewer than 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The app's own files folder, external when there is one; both lie under the FileProvider
	 * paths, so a camera app can be handed a Uri of a file in it.
	 */
	public static File getAppFilesDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}

	/**
	 * The name the provider gives for uri, or its last path segment when it gives none.
	 */
	public static String getDisplayName(Context context, Uri uri) {
		String name = null;
		Cursor c = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		}
		// A null cursor, an empty one or a null name all fall back to the Uri's last segment.
		return name != null ? name : uri.getLastPathSegment();
	}
}
