package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.Map;

/**
 * Stand-in for ML Kit's detected face, which no registry here serves: its bounding box and the
 * contours found, by FaceContour type; getContour gives null for one not found.
 */
public class Face {
	private final Rect boundingBox;
	private final Map<Integer, FaceContour> contours;

	public Face(Rect boundingBox, Map<Integer, FaceContour> contours) {
		this.boundingBox = boundingBox;
		this.contours = contours;
	}

	public Rect getBoundingBox() {
		return boundingBox;
	}

	public FaceContour getContour(int contourType) {
		return contours.get(contourType);
	}
}
