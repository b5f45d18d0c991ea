package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * Stand-in for ML Kit's InputImage, which no registry here serves: the bitmap to search and its
 * size.
 */
public class InputImage {
	private final Bitmap bitmap;

	private InputImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Drops rotationDegrees, which ML Kit's InputImage keeps.
	 */
	public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
		return new InputImage(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
