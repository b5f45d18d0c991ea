package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's face detector, which no registry here serves. A detector is a trained
 * model that no served package has, so this one finds no face: its task succeeds with an empty
 * list, and callers fall back to their default face.
 */
public class FaceDetector {
	public Task<List<Face>> process(InputImage image) {
		return Tasks.forResult(new ArrayList<Face>());
	}

	/**
	 * Empty here; ML Kit's close releases the detector's resources.
	 */
	public void close() {
	}
}
