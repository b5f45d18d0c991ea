/*
 * Reads the pixel size of the display an activity is shown on.
 */
package com.velvitia.base.util;

import android.app.Activity;
import android.graphics.Point;

public class ScreenUtil {
	/**
	 * Size of the activity's display in pixels.
	 */
	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		// getSize fills the Point passed to it rather than returning a new one.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}
}
