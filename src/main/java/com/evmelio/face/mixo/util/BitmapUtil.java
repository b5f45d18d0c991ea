/*
 * Saves a finished bitmap into a public gallery folder and reports the outcome to the user and to
 * the caller.
 */
package com.evmelio.face.mixo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.evmelio.face.mixo.R;
import com.velvitia.base.util.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtil {

	public interface OnSaveListener {
		void onSaved();
	}

	/**
	 * Writes the bitmap as a timestamped JPEG into folder (made if missing), adds it to the media
	 * store so the gallery lists it, tells the user, then calls the listener back.
	 */
	public static void saveToGallery(Context context, String folder, Activity activity, Bitmap bitmap, OnSaveListener listener) {
		// The name has one-second resolution, so two saves in the same second share one path.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
		// The chain stops at the first failure. A null folder, or one that can neither be found
		// nor made, skips the write; otherwise the JPEG is written at quality 100.
		boolean saved = folder != null && (new File(folder).isDirectory() || new File(folder).mkdirs())
				&& ImageUtil.saveJpeg(bitmap, folder + File.separator + name, 100);
		if (saved) {
			MediaScannerConnection.scanFile(context, new String[] { folder + File.separator + name }, new String[] { "image/jpeg" }, null);
		}
		Toast.makeText(activity, saved ? R.string.save_done : R.string.save_failed, Toast.LENGTH_SHORT).show();
		// The toast and the listener run whether or not the save worked.
		listener.onSaved();
	}
}
