/*
 * Static fields shared across screens: one lazily made HamProcessing, and the display height,
 * refreshed whenever a target size is computed.
 */
package com.evmelio.face.mixo.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.evmelio.face.mixo.HamProcessing;
import com.velvitia.base.util.ImageUtil;

/**
 * State shared by the screens: the native image processor and the display height last measured.
 */
public class AppState {
	public static HamProcessing processor = null;

	/**
	 * Height in pixels of the screen computeTargetSize last measured.
	 */
	public static int displayHeight = 0;

	/**
	 * For example, CropActivity gets the tag "mixo.CropActivity".
	 */
	public static String formatTag(Class<?> cls) {
		return "mixo." + cls.getSimpleName();
	}

	public static void initProcessor() {
		// Made on the first call only; later calls keep the same processor.
		if (processor == null) {
			processor = new HamProcessing();
		}
	}

	/**
	 * The size images are decoded and drawn at for this screen: the display's size in pixels.
	 */
	public static ImageUtil.ImageSize computeTargetSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Stored as a side effect, so displayHeight matches the last screen measured.
		displayHeight = metrics.heightPixels;
		return new ImageUtil.ImageSize(metrics.widthPixels, metrics.heightPixels);
	}
}
