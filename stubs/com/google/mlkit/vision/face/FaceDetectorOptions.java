package com.google.mlkit.vision.face;

/**
 * Stand-in for ML Kit's face detector options, which no registry here serves. The stand-in
 * detector finds no face whatever they say, so the builder keeps nothing.
 */
public class FaceDetectorOptions {
	public static final int PERFORMANCE_MODE_FAST = 1;
	public static final int PERFORMANCE_MODE_ACCURATE = 2;
	public static final int LANDMARK_MODE_NONE = 1;
	public static final int CLASSIFICATION_MODE_NONE = 1;
	public static final int CONTOUR_MODE_ALL = 2;

	public static class Builder {
		public Builder setPerformanceMode(int mode) {
			return this;
		}

		public Builder setLandmarkMode(int mode) {
			return this;
		}

		public Builder setClassificationMode(int mode) {
			return this;
		}

		public Builder setContourMode(int mode) {
			return this;
		}

		public FaceDetectorOptions build() {
			return new FaceDetectorOptions();
		}
	}
}
