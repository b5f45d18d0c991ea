package com.google.mlkit.vision.face;

/**
 * Stand-in for ML Kit's face detection entry point, which no registry here serves.
 */
public class FaceDetection {
	public static FaceDetector getClient(FaceDetectorOptions options) {
		return new FaceDetector();
	}
}
