/*
 * Checks the face and eye match scores, and the split-face mismatch, on FaceWarp wrappers of
 * synthetic faces from ProcessActivityTest.face. The scores must not change when the same face is
 * rotated, scaled or shifted. They must also tell a lowered mouth, which only the face score
 * counts, from enlarged eyes, which both scores count and which score lower the more they grow.
 */
package com.evmelio.face.mixo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.evmelio.face.mixo.ProcessActivityTest;
import com.evmelio.face.mixo.surface.SplitFaceEffect;
import com.velvitia.base.faceinfo.FaceShape2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceMatchScorerTest {

	static FaceWarp warp(FaceShape2 shape) {
		// Every warp uses a 480 by 640 frame, whose centre (240, 320) is the rotation centre
		// below.
		return new FaceWarp(shape, 480, 640);
	}

	@Test
	public void theSameFaceScoresTheTopWhereverItLies() {
		FaceShape2 face = ProcessActivityTest.face(1, 0);
		FaceShape2 moved = new FaceShape2(face);
		Matrix matrix = new Matrix();
		// Rotates 12 degrees about the frame centre, then scales by 1.5 about the origin, then
		// shifts by (-40, 30); the post calls apply in that order.
		matrix.setRotate(12, 240, 320);
		matrix.postScale(1.5f, 1.5f);
		matrix.postTranslate(-40, 30);
		for (PointF p : moved.points) {
			float[] xy = { p.x, p.y };
			matrix.mapPoints(xy);
			p.set(xy[0], xy[1]);
		}
		// The points were moved in place, so the derived values must be rebuilt before scoring.
		moved.refreshDerived();

		// Both scores stay at the top, 2500, within 1, despite the transform.
		assertEquals(2500, FaceMatchScorer.computeFaceMatchScore(warp(face), warp(moved), null), 1);
		assertEquals(2500, FaceMatchScorer.computeEyeMatchScore(warp(face), warp(moved)), 1);
		// The halfmix mismatch lines the faces up as it draws them: a perfect match gives 1300.
		assertEquals(1300, new SplitFaceEffect(null, RuntimeEnvironment.getApplication()).computeMismatch(warp(face), warp(moved)), 1);
	}

	@Test
	public void theMouthCountsForBasicOnlyAndTheEyesForBoth() {
		FaceWarp face = warp(ProcessActivityTest.face(1, 0));
		FaceWarp mouthDown = warp(ProcessActivityTest.face(1, 20));
		FaceWarp eyesBig = warp(ProcessActivityTest.face(1.2f, 0));
		FaceWarp eyesBigger = warp(ProcessActivityTest.face(1.4f, 0));

		assertTrue(FaceMatchScorer.computeFaceMatchScore(face, mouthDown, null) < 2400);
		// A mouth moved by 20 leaves the eye score at exactly 2500.
		assertEquals(2500, FaceMatchScorer.computeEyeMatchScore(face, mouthDown), 0.001);
		assertTrue(FaceMatchScorer.computeFaceMatchScore(face, eyesBig, null) < 2500);
		double eye = FaceMatchScorer.computeEyeMatchScore(face, eyesBig);
		assertTrue(eye < 2400);
		// Scale 1.4 must score below 1.2, so the eye score falls as the eyes grow.
		assertTrue(FaceMatchScorer.computeEyeMatchScore(face, eyesBigger) < eye);
	}
}
