/*
 * Feeds FaceContourUtils.extractContour a synthetic Face whose contours are exact ellipses and
 * straight lines. Because of this, every expected point can be recomputed from the inputs.
 * allContours builds the full set. One test checks the size of the 75-point list and spot-checks
 * positions against the contour points they come from. The other removes one contour and expects
 * null instead of a partial list.
 */
package com.evmelio.face.mixo.faceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;
import android.graphics.Rect;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaceContourUtilsTest {
	/**
	 * Points run clockwise on screen from the top, at -90 degrees. With n 36 the step is 10
	 * degrees, so index 9 is the rightmost point, (cx + rx, cy).
	 */
	private static FaceContour ellipse(float cx, float cy, float rx, float ry, int n) {
		List<PointF> points = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			double a = Math.toRadians(-90 + 360.0 * i / n);
			points.add(new PointF((float) (cx + rx * Math.cos(a)), (float) (cy + ry * Math.sin(a))));
		}
		return new FaceContour(points);
	}

	private static FaceContour line(float x0, float y0, float x1, float y1, int n) {
		List<PointF> points = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// With n 1, t is 0 and the single point is the start, which avoids a 0/0 NaN;
			// otherwise both ends are hit exactly, e.g. n 5 gives t 0, 0.25, 0.5, 0.75 and 1.
			float t = n == 1 ? 0 : (float) i / (n - 1);
			points.add(new PointF(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t));
		}
		return new FaceContour(points);
	}

	/** Every contour ML Kit gives, with its usual point count, on a face centred at (240, 330). */
	private static Map<Integer, FaceContour> allContours() {
		Map<Integer, FaceContour> contours = new HashMap<>();
		// The 300 by 400 outline around (240, 330) spans exactly the Face box, 90,130 to 390,530.
		contours.put(FaceContour.FACE, ellipse(240, 330, 150, 200, 36));
		contours.put(FaceContour.LEFT_EYEBROW_TOP, line(150, 250, 210, 240, 5));
		contours.put(FaceContour.LEFT_EYEBROW_BOTTOM, line(150, 258, 210, 250, 5));
		contours.put(FaceContour.RIGHT_EYEBROW_TOP, line(330, 250, 270, 240, 5));
		contours.put(FaceContour.RIGHT_EYEBROW_BOTTOM, line(330, 258, 270, 250, 5));
		contours.put(FaceContour.LEFT_EYE, ellipse(180, 290, 25, 10, 16));
		contours.put(FaceContour.RIGHT_EYE, ellipse(300, 290, 25, 10, 16));
		contours.put(FaceContour.UPPER_LIP_TOP, line(190, 420, 290, 420, 11));
		contours.put(FaceContour.UPPER_LIP_BOTTOM, line(285, 430, 195, 430, 9));
		contours.put(FaceContour.LOWER_LIP_TOP, line(195, 432, 285, 432, 9));
		contours.put(FaceContour.LOWER_LIP_BOTTOM, line(290, 450, 190, 450, 9));
		// The nose bridge has 2 points and each cheek 1, which exercises line at its smallest
		// counts.
		contours.put(FaceContour.NOSE_BRIDGE, line(240, 290, 240, 360, 2));
		contours.put(FaceContour.NOSE_BOTTOM, line(220, 370, 260, 370, 3));
		contours.put(FaceContour.LEFT_CHEEK, line(170, 360, 170, 360, 1));
		contours.put(FaceContour.RIGHT_CHEEK, line(310, 360, 310, 360, 1));
		return contours;
	}

	private static void assertPoint(PointF expected, PointF actual) {
		assertEquals(expected.x, actual.x, 0.001f);
		assertEquals(expected.y, actual.y, 0.001f);
	}

	private static PointF mid(PointF a, PointF b) {
		return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	@Test
	public void allContoursGiveThe75PointLayout() {
		Map<Integer, FaceContour> contours = allContours();
		ArrayList<PointF> points = FaceContourUtils.extractContour(new Face(new Rect(90, 130, 390, 530), contours));

		assertEquals(75, points.size());
		List<PointF> oval = contours.get(FaceContour.FACE).getPoints();
		// The first point lies 60% of the way from outline point 30, at 210 degrees, toward point
		// 29, at 200 degrees. That gives about (103.5, 249.0).
		PointF first = new PointF(oval.get(30).x + (oval.get(29).x - oval.get(30).x) * 0.6f,
				oval.get(30).y + (oval.get(29).y - oval.get(30).y) * 0.6f);
		assertPoint(first, points.get(0));
		// Position 1 is outline point 28 and position 17 is point 31; the positions in between are
		// not checked.
		assertPoint(oval.get(28), points.get(1));
		assertPoint(oval.get(31), points.get(17));
		// 18 outline points, then the brows from id 19, the eyes with their centres at ids 39 and
		// 40, the nose from id 49, the mouth from id 56 and one point for each cheek.
		assertPoint(contours.get(FaceContour.LEFT_EYEBROW_TOP).getPoints().get(3), points.get(18));
		List<PointF> leftEye = contours.get(FaceContour.LEFT_EYE).getPoints();
		List<PointF> rightEye = contours.get(FaceContour.RIGHT_EYE).getPoints();
		// Point 8 of the 16 left-eye points is the bottom, (180, 300). The midpoint of points 0
		// and 8 is the eye centre, (180, 290), and (300, 290) for the right eye.
		assertPoint(leftEye.get(8), points.get(30));
		assertPoint(mid(leftEye.get(0), leftEye.get(8)), points.get(38));
		assertPoint(mid(rightEye.get(0), rightEye.get(8)), points.get(39));
		// The first upper-lip-top point, (190, 420), starts the mouth at position 55.
		assertPoint(contours.get(FaceContour.UPPER_LIP_TOP).getPoints().get(0), points.get(55));
		// Lower-lip-bottom point 7 is at t 7/8 along its line, (202.5, 450).
		assertPoint(contours.get(FaceContour.LOWER_LIP_BOTTOM).getPoints().get(7), points.get(72));
		assertPoint(contours.get(FaceContour.LEFT_CHEEK).getPoints().get(0), points.get(73));
		assertPoint(contours.get(FaceContour.RIGHT_CHEEK).getPoints().get(0), points.get(74));
	}

	@Test
	public void oneMissingContourGivesNoPoints() {
		Map<Integer, FaceContour> contours = allContours();
		contours.remove(FaceContour.NOSE_BRIDGE);
		// Without the nose bridge, the result is null rather than a shorter list.
		assertNull(FaceContourUtils.extractContour(new Face(new Rect(90, 130, 390, 530), contours)));
	}
}
