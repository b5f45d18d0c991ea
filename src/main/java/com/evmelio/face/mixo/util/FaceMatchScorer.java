/*
 * Each score maps both point sets into a common frame with align, sums the distances between
 * matching points and turns their mean into a score. Only the id list differs between the face and
 * eye scores.
 */
package com.evmelio.face.mixo.util;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.velvitia.base.faceinfo.FaceShape2;

/**
 * Scores how well two faces' points match once each face is moved to its eye centre, levelled and
 * scaled to a common eye distance. The scores share the face line score's scale: 2500 for a
 * perfect match, falling as the points part.
 */
public class FaceMatchScorer {
	/**
	 * The face line, brows, eyes, nose and mouth; 74 and 75 are helpers made from these.
	 */
	static final int[] FACE_IDS = new int[73];
	static {
		// Fills ids 1 to 73 in order, so index i holds id i + 1.
		for (int i = 0; i < FACE_IDS.length; i++) FACE_IDS[i] = i + 1;
	}

	/**
	 * The whole face ("basic"). The result screen passes no canvas.
	 */
	public static double computeFaceMatchScore(FaceWarp warp1, FaceWarp warp2, Canvas canvas) {
		return score(warp1.targetShape, warp2.targetShape, FACE_IDS);
	}

	/**
	 * The eyes ("eye").
	 */
	public static double computeEyeMatchScore(FaceWarp warp1, FaceWarp warp2) {
		return score(warp1.targetShape, warp2.targetShape, FaceShape2.EYE_IDS);
	}

	/**
	 * Each face is moved so its eye centre is the origin, levelled, and scaled so points 35 and 45
	 * are 100 apart. A mean distance of 15 between matching points scores 1000.
	 */
	private static double score(FaceShape2 shape1, FaceShape2 shape2, int[] ids) {
		float[] pt1 = align(shape1, ids);
		float[] pt2 = align(shape2, ids);
		double sum = 0;
		for (int i = 0; i < ids.length; i++) {
			sum += Math.hypot(pt1[i * 2] - pt2[i * 2], pt1[i * 2 + 1] - pt2[i * 2 + 1]);
		}
		// A mean distance m gives 2500000 / (100m + 1000): m = 0 gives 2500, m = 5 about 1667, m =
		// 25 about 714.
		return 2500000D / (sum / ids.length * 100 + 1000);
	}

	private static float[] align(FaceShape2 shape, int[] ids) {
		float[] pts = new float[ids.length * 2];
		for (int i = 0; i < ids.length; i++) {
			pts[i * 2] = shape.getPoint(ids[i]).x;
			pts[i * 2 + 1] = shape.getPoint(ids[i]).y;
		}
		Matrix matrix = new Matrix();
		// The steps run in order: shift so the eye centre is the origin, then scale and rotate
		// about that origin, so the eye centre stays fixed at the origin.
		matrix.postTranslate(-shape.eyeCenter.x, -shape.eyeCenter.y);
		float scale = (float) (100 / shape.distance(35, 45));
		matrix.postScale(scale, scale);
		matrix.postRotate((float) -shape.angle);
		matrix.mapPoints(pts);
		return pts;
	}
}
