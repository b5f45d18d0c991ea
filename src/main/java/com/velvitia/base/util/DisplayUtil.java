/*
 * Converts density-independent pixels to screen pixels.
 */
package com.velvitia.base.util;

import android.content.Context;

public class DisplayUtil {
	/**
	 * Converts dp to whole pixels for the context's screen density, rounding to the nearest.
	 */
	public static int dpToPx(Context context, int dp) {
		// At density 1.5, 15 dp is 22.5, which Math.round turns into 23.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
