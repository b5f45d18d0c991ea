/*
 * One static rule that fits an image size into a target box.
 */
package com.evmelio.face.mixo.util;

import android.graphics.Point;

import com.velvitia.base.util.ImageUtil;

public class ImageScaler {
	/**
	 * Shrinks width x height to fit inside target, keeping the aspect ratio; a size that already
	 * fits is kept.
	 */
	public static Point scaleToFit(int width, int height, ImageUtil.ImageSize target) {
		if (width <= target.width && height <= target.height) {
			return new Point(width, height);
		}
		float scale = Math.min((float) target.width / width, (float) target.height / height);
		// Example: 4000 x 3000 into 1080 x 1920 takes scale 0.27, giving 1080 x 810; max keeps
		// each side at least 1 pixel.
		return new Point(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
	}
}
