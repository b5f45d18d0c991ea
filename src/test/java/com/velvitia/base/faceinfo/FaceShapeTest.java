/*
 * Checks three FaceShape2 behaviours on hand-built 75-point faces: the points its rotated height
 * spans, where fitInBounds puts the nose tip, and how mirrorFace treats the eyeball radii. Each
 * test fills a fresh list, with point id n at index n - 1.
 */
package com.velvitia.base.faceinfo;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FaceShapeTest {
	@Test
	public void rotatedHeightOfA75PointFaceRunsFromEyesToInnerLips() {
		// A level face: eye corners 31 and 41 at y 100, inner lips 64 and 67 at y 300, and the
		// 77-point mouth ids 68 and 71 elsewhere, at y 250.
		ArrayList<PointF> points = new ArrayList<>();
		for (int id = 1; id <= 75; id++) {
			float y = 0;
			if (id == 31 || id == 41) y = 100;
			if (id == 64 || id == 67) y = 300;
			if (id == 68 || id == 71) y = 250;
			points.add(new PointF(id, y));
		}
		// Indices 38 and 39 hold ids 39 and 40, which are moved onto the eye line at y 100.
		points.get(38).set(10, 100);
		points.get(39).set(20, 100);
		FaceShape2 face = new FaceShape2(points, 480, 640);
		// 200 is the inner-lip y of 300 minus the eye y of 100; measuring to ids 68 and 71 would
		// give 150.
		assertEquals(200f, face.getRotatedHeight(), 0.01f);
	}

	@Test
	public void fitInBoundsMovesTheNoseTipOntoTheCentre() {
		// Face line ids 1 and 2 span 20..180; every other point, the nose tip's too, is at (100, 100).
		ArrayList<PointF> points = new ArrayList<>();
		for (int id = 1; id <= 75; id++) points.add(new PointF(100, 100));
		points.get(0).set(20, 20);
		points.get(1).set(180, 180);
		FaceShape2 face = new FaceShape2(points, 480, 640);
		face.fitInBounds(480, 640, new PointF(240, 320));
		// Starting from (100, 100), the nose tip must move by (140, 220) to reach the given
		// centre.
		assertEquals(240f, face.noseTip.x, 0.01f);
		assertEquals(320f, face.noseTip.y, 0.01f);
	}

	@Test
	public void mirrorFaceSwapsTheEyeballRadiiWithTheirCentres() {
		ArrayList<PointF> points = new ArrayList<>();
		for (int id = 1; id <= 75; id++) points.add(new PointF(id, id));
		FaceShape2 face = new FaceShape2(points, 200, 200);
		face.leftEyeballRadius = 5;
		face.rightEyeballRadius = 9;
		face.mirrorFace(200, 200);
		assertEquals(9f, face.leftEyeballRadius, 0f);
		assertEquals(5f, face.rightEyeballRadius, 0f);
	}
}
