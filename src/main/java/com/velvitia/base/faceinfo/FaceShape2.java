/*
 * Holds a 75-point face landmark model and keeps it editable. Ids run 1 to 75, and id n is stored
 * at points.get(n - 1). The model can be built from text, a point list, another FaceShape2, or a
 * FaceShape whose numbering it remaps while adding two face-line points and two helper points.
 * Touch input goes through findPointIn or findEyePointAt, which record selectedIndex,
 * selectedPoint and selectedGroup; moveSelectedBy then drags that point from its anchor, and
 * updateByGroup re-derives the dependent points of its group. Each non-empty adjust method rotates
 * one feature level, places points by fixed ratios and rotates back, while computeMeasures
 * refreshes angle, noseTip and the other derived values.
 */
package com.velvitia.base.faceinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.velvitia.base.util.DisplayUtil;
import com.velvitia.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state (selectedIndex, selectedPoint, selectedGroup) lives per instance and is shared
 * by the hit-test, drag and update methods, so they must all run on the same object.
 */
public class FaceShape2 extends FaceShape{
	/**
	 * Group codes are written only by updateSelectedGroup and read only by updateByGroup;
	 * GROUP_NONE makes updateByGroup do nothing.
	 */
	public static final int GROUP_NONE = 0;
	public static final int GROUP_FACE_LINE = 1;
	public static final int GROUP_LEFT_BROW = 2;
	public static final int GROUP_LEFT_EYE = 3;
	public static final int GROUP_RIGHT_BROW = 4;
	public static final int GROUP_RIGHT_EYE = 5;
	public static final int GROUP_NOSE = 6;
	public static final int GROUP_MOUTH = 7;

	/**
	 * Pixel distance that buildEyelidPath pushes each lid point away from the eye in the level
	 * frame: upward for the upper lid, downward for the lower.
	 */
	static final float STROKE_MARGIN = 4.0f;

	/**
	 * Ids excluded when fullPoints is true. drawFaceParts draws no dot for any id listed here and
	 * findPointIn never selects one, so these points are neither shown nor pickable.
	 */
	public static final int[] FULL_FEATURE_IDS = { 6, 8, 15, 17, 57, 59, 61, 63, 65, 66, 68, 69, 70, 72, 73, 74, 75 };
	/**
	 * Smaller exclusion list used when fullPoints is false, so more points are drawn and
	 * selectable. The repeated 66 changes nothing because each lookup stops at the first match.
	 */
	public static final int[] REDUCED_FEATURE_IDS = { 21, 28, 39, 40, 63, 64, 65, 66, 66, 67, 68 };
	/**
	 * Face outline ids, which are also the points adjustFaceLine rewrites. Together with the other
	 * group arrays they form updateSelectedGroup's lookup table; the arrays do not overlap and
	 * cover ids 1 to 73, so 74 and 75 belong to no group.
	 */
	public static final int[] FACE_LINE_IDS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
	public static final int[] LEFT_BROW_IDS = { 19, 20, 21, 22, 23, 24 };
	/**
	 * LEFT_EYE_IDS ends with eyeball centre 39 and this array starts with 40. adjustEyeShape
	 * indexes its buffer by id minus the first id, which relies on each array being one contiguous
	 * run.
	 */
	public static final int[] LEFT_EYE_IDS = { 31, 32, 33, 34, 35, 36, 37, 38, 39 };
	public static final int[] RIGHT_EYE_IDS = { 40, 41, 42, 43, 44, 45, 46, 47, 48 };
	public static final int[] RIGHT_BROW_IDS = { 25, 26, 27, 28, 29, 30 };
	public static final int[] NOSE_IDS = { 49, 50, 51, 52, 53, 54, 55 };
	public static final int[] MOUTH_IDS = { 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73 };


	/**
	 * Both eyes with their eyeball centres. drawEyes puts dots on exactly these ids, and
	 * findEyePointAt tests them when isEye is false.
	 */
	public static final int[] EYE_IDS = { 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48 };
	/**
	 * Eyeball centre ids. computeMeasures takes the face angle from the line between them, and
	 * their circles use leftEyeballRadius and rightEyeballRadius.
	 */
	public static final int[] EYEBALL_IDS = { 39, 40 };


	/**
	 * One flag per point by zero-based index, 75 entries for the 75-point model. A zero gets the
	 * ringed white dot and a non-zero gets the small grey dot. drawFaceParts indexes it for every
	 * point, so the point count must not exceed its length.
	 */
	private static final int[] POINT_IS_CONTROL_FLAGS = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Group of the selected id, recomputed after every hit test; only updateByGroup reads it.
	 */
	private int selectedGroup;

	/**
	 * Drag anchor: the point's position when it was picked or last remembered. moveSelectedBy
	 * offsets from here rather than from the current position, so repeated drag events do not
	 * accumulate. It is (-1, -1) after a miss.
	 */
	public PointF selectedPoint;
	/**
	 * 1-based id of the selected point, or -1 when nothing is selected. The adjust methods read it
	 * to leave the point being dragged alone.
	 */
	public int selectedIndex;

	/**
	 * Eyeball circle radii in pixels, where zero means unset. computeMeasures replaces both with
	 * defaults whenever either is zero.
	 */
	public float leftEyeballRadius ;
	public float rightEyeballRadius ;

	/**
	 * Starts with no points and zero radii. computeMeasures returns early until something fills
	 * the list.
	 */
	public FaceShape2() {
		super();
		selectedPoint = new PointF();
		selectedIndex = -1;
		leftEyeballRadius =0;
		rightEyeballRadius =0;
		
		this.points.clear();
	}

	public FaceShape2(String shapeData, String eyeballData) {
		selectedGroup = GROUP_NONE;
		selectedPoint = new PointF();
		selectedIndex = -1;
		leftEyeballRadius = 0;
		rightEyeballRadius = 0;

		// Points are parsed first. A null, empty or one-field radius string then leaves the radii
		// as they stood after parseCoords.
		parseCoords(shapeData, 0, 0);
		parseEyeballRadius(eyeballData);
	}

	public FaceShape2(String shapeData) {
		selectedGroup = GROUP_NONE;
		selectedPoint = new PointF();
		selectedIndex = -1;
		leftEyeballRadius = 0;
		rightEyeballRadius = 0;

		parseCoords(shapeData, 0, 0);
		// resetEyeballRadius reads points 33, 39, 40 and 43, so it has to follow parseCoords.
		resetEyeballRadius();
	}

	public FaceShape2(ArrayList<PointF> list, int imageWidth, int imageHeight) {
		selectedGroup = GROUP_NONE;
		selectedPoint = new PointF();
		selectedIndex = -1;
		leftEyeballRadius = 0;
		rightEyeballRadius = 0;

		// Each PointF is copied, so later edits to this shape do not reach the caller's list.
		// computeMeasures then fills default radii, because both are still zero.
		this.points.clear();
		for (int i = 0; i < list.size(); i++) {
			PointF pf = new PointF(list.get(i).x, list.get(i).y);
			this.points.add(pf);
		}
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		computeMeasures();
	}

	public FaceShape2(FaceShape2 srcShape) {
		selectedGroup = GROUP_NONE;
		selectedPoint = new PointF();
		selectedIndex = -1;
		leftEyeballRadius = 0;
		rightEyeballRadius = 0;

		// copyFrom overwrites the zeroed radii with the source's values before it recomputes the
		// measures.
		copyFrom(srcShape);
	}

	/**
	 * Remaps FaceShape numbering to this layout. Source 1–13 keep their ids, a new point becomes
	 * 14, source 14–16 become 15–17, and another new point becomes 18. Source 17–28 become 19–30,
	 * source 31–48 keep their ids, source 49, 51, 55–59 become 49–55, source 60–77 become 56–73,
	 * and two helpers become 74 and 75. Source 29, 30, 50, 52, 53 and 54 are dropped.
	 */
	public FaceShape2(FaceShape srcShape) {
		selectedGroup = GROUP_NONE;
		selectedPoint = new PointF();
		selectedIndex = -1;
		leftEyeballRadius = 0;
		rightEyeballRadius = 0;

		Matrix matUse = new Matrix();
		this.points.clear();
		PointF extra = new PointF();

		for (int i = 1; i <= 13; i++) {
			addPointFrom(srcShape, i);
		}

		// extra face line point between source points 13 and 14
		extra.x = srcShape.getPoint(13).x - Math.abs(srcShape.getPoint(13).x - srcShape.getPoint(14).x) * 0.2f;
		extra.y = srcShape.midpoint(13, 14).y;
		addPoint(extra);

		addPointFrom(srcShape, 14);
		addPointFrom(srcShape, 15);
		addPointFrom(srcShape, 16);

		// extra face line point between source points 1 and 16
		extra.x = srcShape.getPoint(1).x + Math.abs(srcShape.getPoint(1).x - srcShape.getPoint(16).x) * 0.2f;
		extra.y = srcShape.midpoint(1, 16).y;
		addPoint(extra);

		for (int i = 17; i <= 28; i++) {
			addPointFrom(srcShape, i);
		}
		for (int i = 31; i <= 48; i++) {
			addPointFrom(srcShape, i);
		}
		addPointFrom(srcShape, 49);
		addPointFrom(srcShape, 51);
		addPointFrom(srcShape, 55);
		addPointFrom(srcShape, 56);
		addPointFrom(srcShape, 57);
		addPointFrom(srcShape, 58);
		addPointFrom(srcShape, 59);
		for (int i = 60; i <= 77; i++) {
			addPointFrom(srcShape, i);
		}

		// Source 36, 60, 46 and 66 are the landmarks that updateHelperPoints later reads as 36,
		// 56, 46 and 62 in this numbering. They are rotated by -angle about the source nose tip so
		// the face is upright before averaging.
		float[] vPoints = toFloatArray(srcShape.getPoint(36), srcShape.getPoint(60), srcShape.getPoint(46), srcShape.getPoint(66));

		matUse.reset();
		matUse.postRotate(-(float) srcShape.angle, srcShape.noseTip.x, srcShape.noseTip.y);
		matUse.mapPoints(vPoints);

		PointF pfLeft = new PointF(), pfRight = new PointF();

		// The left helper takes eye point 36's x and the mean y of 36 and mouth point 60 in the
		// upright frame; y values 200 and 320 give 260. The right helper does the same with 46 and
		// 66.
		pfLeft.x = vPoints[0];
		pfLeft.y = (vPoints[1] + vPoints[3]) / 2;

		pfRight.x = vPoints[4];
		pfRight.y = (vPoints[5] + vPoints[7]) / 2;

		float[] vBuf = { pfLeft.x, pfLeft.y, pfRight.x, pfRight.y };

		// Rotating by +angle about the same centre returns both helpers to image orientation.
		matUse.reset();
		matUse.postRotate((float) srcShape.angle, srcShape.noseTip.x, srcShape.noseTip.y);
		matUse.mapPoints(vBuf);
		pfLeft.set(vBuf[0], vBuf[1]);
		pfRight.set(vBuf[2], vBuf[3]);

		addPoint(pfLeft);
		addPoint(pfRight);

		// Both radii are still zero here, so computeMeasures also sets their defaults.
		computeMeasures();
	}

	/**
	 * Reflects across the vertical line x = center.x and keeps y: x' = 2·cx − x, so cx 360 and x
	 * 100 give 620. The point at resIndex is overwritten in place.
	 */
	private void mirrorPoint(int resIndex, PointF center, PointF orgPoint) {
		float re = center.x + (center.x - orgPoint.x );
		points.get(resIndex).set(re, orgPoint.y);
	}

	private void addPoint(PointF point) {
		PointF p = new PointF(point.x, point.y);
		points.add(p);
	}

	private void addPointFrom(FaceShape srcShape, int id) {
		PointF p = new PointF(srcShape.getPoint(id).x, srcShape.getPoint(id).y);
		points.add(p);
	}

	/**
	 * Checks the group arrays in order and keeps the first match. A negative index matches nothing
	 * and falls through to GROUP_NONE, as do ids 74 and 75.
	 */
	private void updateSelectedGroup() {
		if (selectedIndex < 0)
			selectedGroup = GROUP_NONE;

		if (selectGroupIfContains(FACE_LINE_IDS, GROUP_FACE_LINE))
			return;
		if (selectGroupIfContains(LEFT_BROW_IDS, GROUP_LEFT_BROW))
			return;
		if (selectGroupIfContains(LEFT_EYE_IDS, GROUP_LEFT_EYE))
			return;
		if (selectGroupIfContains(RIGHT_BROW_IDS, GROUP_RIGHT_BROW))
			return;
		if (selectGroupIfContains(RIGHT_EYE_IDS, GROUP_RIGHT_EYE))
			return;
		if (selectGroupIfContains(NOSE_IDS, GROUP_NOSE))
			return;
		if (selectGroupIfContains(MOUTH_IDS, GROUP_MOUTH))
			return;

		selectedGroup = GROUP_NONE;
	}

	private boolean selectGroupIfContains(int[] ids, int group) {
		for (int i = 0; i < ids.length; i++) {
			if (selectedIndex == ids[i]) {
				selectedGroup = group;
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds list[i] to point i. An empty list or a size mismatch leaves every point unchanged.
	 * Applying the result of offsetsTo moves this shape onto that target; derived measures are not
	 * recomputed here.
	 */
	public void offsetAll(List<PointF> list) {
		if (list.size() == 0)
			return;

		if (list.size() != points.size())
			return;

		for (int i = 0; i < points.size(); i++) {
			PointF ofst = list.get(i);
			points.get(i).offset(ofst.x, ofst.y);
		}
	}


	/**
	 * Shrinks the model so its face-line box fits, then shifts it toward centring noseTip on
	 * center while keeping the box inside the image. Ratios only ever fall below 1: w 800 with
	 * width 600 gives ratioX 0.75, while a box that already fits keeps 1. An empty model is left
	 * alone.
	 */
	public void fitInBounds(int width, int height, PointF center) {
		if (points.size() == 0)
			return;
		Rect mBounds = getBounds(1, 18);
		Rect cBounds = new Rect(mBounds.left, mBounds.top, mBounds.left + mBounds.right, mBounds.top + mBounds.bottom);
		float ratioX = 1, ratioY = 1;
		int w = cBounds.width();
		int h = cBounds.height();
		if (w > width) {
			ratioX = (float) width / (float) w;
		}
		if (h > height) {
			ratioY = (float) height / (float) h;
		}
		// scale runs only when a ratio changed, so a shape that already fits also avoids scale's
		// integer truncation.
		if (ratioX != 1 || ratioY != 1) {
			scale(ratioX, ratioY);
		}
		// scale() has already run computeMeasures, so noseTip here is the position after scaling.
		// dx/dy is the shift that brings the nose tip onto center; translate() subtracts its offset.
		int dx = (int) (center.x - noseTip.x);
		int dy = (int) (center.y - noseTip.y);
		cBounds.offset(dx, dy);
		// Each clamp shrinks the shift by how far the moved box crosses an edge. A left edge of
		// -15 adds 15 to dx, and a right edge of 650 with width 600 takes 50 from dx.
		if (cBounds.left < 0) {
			dx -= cBounds.left;
		}
		if (cBounds.right >= width) {
			dx -= cBounds.right - width;
		}
		if (cBounds.top < 0) {
			dy -= cBounds.top;
		}
		if (cBounds.bottom >= height) {
			dy -= cBounds.bottom - height;
		}
		Logger.logFormatted("checkBound dx/dy [%d/%d]", dx, dy);
		PointF translate = new PointF(-dx, -dy);
		translate(translate);
	}

	/**
	 * Labels every point with its 1-based id in 9 px red text at its position.
	 */
	public void drawPointIndices(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(9);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		for (int i = 0; i < points.size(); i++) {
			PointF point = getPoint(i + 1);
			canvas.drawText(String.valueOf(i + 1), point.x, point.y, paint);
		}
	}

	/**
	 * With eyeball true, draws dashed green circles of the stored radii at 39 and 40 and puts dots
	 * only on those two ids. Otherwise it draws both eye outlines and dots on every eye id. Unlike
	 * drawFaceParts, the id list here names the points that do get dots.
	 */
	public void drawEyes(Canvas canvas, int selected, boolean fullPoints, boolean eyeball) {
		Paint paint1 = new Paint();
		paint1.setStrokeWidth(1);
		paint1.setColor(Color.WHITE);
		paint1.setDither(true);
		paint1.setStyle(Style.STROKE);
		paint1.setStrokeJoin(Join.ROUND);
		paint1.setStrokeCap(Cap.ROUND);
		paint1.setAntiAlias(true);
		paint1.setAlpha(100);

		int[] static_ids;

		if (eyeball){
			static_ids = EYEBALL_IDS;
		
			Paint paint2 = new Paint();
			paint2.setColor(Color.GREEN);
			paint2.setStyle(Style.STROKE);
			paint2.setPathEffect(new DashPathEffect(
			new float[] {2,2,2,2}, 1));
			paint2.setStrokeWidth(2);
			
			canvas.drawCircle(getPoint(39).x, getPoint(39).y, leftEyeballRadius, paint2);
			canvas.drawCircle(getPoint(40).x, getPoint(40).y, rightEyeballRadius, paint2);
	
			Logger.logFormatted("drawEyeball : %f, %f", leftEyeballRadius ,rightEyeballRadius);
		}
		else{
			static_ids = EYE_IDS;
			canvas.drawPath(buildPath(31, 32, 33, 34, 35, 36, 37, 38, 31, 32), paint1);
			canvas.drawPath(buildPath(41, 42, 43, 44, 45, 46, 47, 48, 41, 42), paint1);
		}

		//draw dots and select
		drawPointDots(canvas,static_ids, selected);
		
		// selected is a 1-based id; 0 or -1 draws no cross.
		if (selected > 0) {
			drawCross(canvas, getPoint(selected));
		}
		
	}
	
	/**
	 * Draws all five part outlines. The chosen id list names the points that get no dot.
	 */
	public void drawFace(Canvas canvas, int selected, boolean fullPoints) {
		int[] static_ids ;
		
		if(fullPoints)
			static_ids = FULL_FEATURE_IDS;
		else
			static_ids = REDUCED_FEATURE_IDS;
		
		drawFaceParts(canvas,selected, static_ids, true,true,true,true,true);	
	}
	
	/**
	 * Draws outlines for the enabled parts, then a dot for every point not listed in static_ids.
	 * The nose flag controls the outline through nose ids 49–55.
	 */
	public void drawFaceParts(Canvas canvas, int selected, int[] static_ids,boolean faceline,boolean eyebrow,boolean eye,boolean nose,boolean mouth) {
		// Outlines are translucent white (alpha 100 of 255) with corners rounded by an 8 px
		// CornerPathEffect. Each list passed to buildPath repeats its first ids at the end, so the
		// line runs back past its start.
		Paint paint1 = new Paint();
		paint1.setStrokeWidth(1);
		paint1.setColor(Color.WHITE);
		paint1.setDither(true);
		paint1.setStyle(Style.STROKE);
		paint1.setStrokeJoin(Join.ROUND);
		paint1.setStrokeCap(Cap.ROUND);
		paint1.setPathEffect(new CornerPathEffect(8));
		paint1.setAntiAlias(true);
		paint1.setAlpha(100);
		
		if(faceline)
			canvas.drawPath(buildPath(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 1, 2), paint1);
		if(eyebrow){
			// The left brow list begins with 24, so buildPath starts from the midpoint of 24 and
			// 19.
			canvas.drawPath(buildPath(24, 19, 20, 21, 22, 23, 24,19), paint1);
			canvas.drawPath(buildPath(25, 26, 27, 28, 29, 30, 25, 26), paint1);
		}

		if(eye){
			canvas.drawPath(buildPath(31, 32, 33, 34, 35, 36, 37, 38, 31, 32), paint1);
			canvas.drawPath(buildPath(41, 42, 43, 44, 45, 46, 47, 48, 41, 42), paint1);
		}

		if(nose){
			// The nose outline visits 49, 51–55 and 50, then runs on to 49 and 51 again.
			canvas.drawPath(buildPath(49, 51, 52, 53, 54, 55, 50, 49, 51), paint1);
		}
		
		if(mouth){
			// The two mouth loops share corners 56 and 62: the first runs through 57–61 and 63–65,
			// the second through 66–68 and 69–73.
			canvas.drawPath(buildPath(56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 56, 57), paint1);
			canvas.drawPath(buildPath(56, 66, 67, 68, 62, 69, 70, 71, 72, 73, 56, 66), paint1);
		}
		
		Paint paint1_fill = new Paint();
		paint1_fill.setStyle(Style.FILL);
		paint1_fill.setColor(Color.WHITE);
		
		Paint paint2 = new Paint();
		paint2.setStyle(Style.STROKE);
		paint2.setColor(Color.BLACK);
		
		Paint paint3 = new Paint();
		paint3.setStyle(Style.FILL);
		paint3.setColor(Color.LTGRAY);

		// Dot pass. Ids found in static_ids are skipped, and so is the selected id, which gets the
		// cross instead. Other points get a 3 px black ring with a 2 px white fill, or a 1 px grey
		// dot when POINT_IS_CONTROL_FLAGS marks them.
		for (int i = 0; i < points.size(); i++) {
			boolean isDraw = true;
			for (int j = 0; j < static_ids.length; j++) {
				if (static_ids[j] == (i + 1)) {
					isDraw = false;
					break;
				}
			}
			if (!isDraw || (i + 1) == selected) {
				continue;
			}

			PointF pointF = getPoint(i + 1);
			if (POINT_IS_CONTROL_FLAGS[i] == 0) {
				canvas.drawCircle(pointF.x, pointF.y, 3, paint2);
				canvas.drawCircle(pointF.x, pointF.y, 2, paint1_fill);
			} else {
				canvas.drawCircle(pointF.x, pointF.y, 1, paint3);
			}
		}

		if (selected > 0) {
			drawCross(canvas, getPoint(selected));
		}
	}

	/**
	 * Mirrors the model about x = width / 2 and swaps left and right landmarks so each id keeps
	 * its role; height only sets center.y, which mirrorPoint ignores. The snapshot in list is
	 * needed because every write must read pre-mirror positions; in-place writes would feed
	 * already mirrored points to later pairs.
	 */
	public void mirrorFace(int width,int height) {
		PointF center = new PointF(width/2.0f ,height/2.0f);
		List<PointF> list = new ArrayList<PointF>();
		for (int i = 0; i < points.size(); i++) {
			PointF p = new PointF();
			p.set(points.get(i));

			list.add(p);
		}

		// Face ids 1–13 reverse order, and 14–18 reverse among themselves, so 7 and 16 each take
		// their own mirror image.
		mirrorPoint(0, center, list.get(12));
		mirrorPoint(1, center, list.get(11));
		mirrorPoint(2, center, list.get(10));
		mirrorPoint(3, center, list.get(9));
		mirrorPoint(4, center, list.get(8));
		mirrorPoint(5, center, list.get(7));
		mirrorPoint(6, center, list.get(6));
		mirrorPoint(7, center, list.get(5));
		mirrorPoint(8, center, list.get(4));
		mirrorPoint(9, center, list.get(3));
		mirrorPoint(10, center, list.get(2));
		mirrorPoint(11, center, list.get(1));
		mirrorPoint(12, center, list.get(0));
		mirrorPoint(13, center, list.get(17));
		mirrorPoint(14, center, list.get(16));
		mirrorPoint(15, center, list.get(15));
		mirrorPoint(16, center, list.get(14));
		mirrorPoint(17, center, list.get(13));
		// Brows swap: ids 19–23 trade with 26–30, and 24 trades with 25.
		mirrorPoint(18, center, list.get(25));
		mirrorPoint(19, center, list.get(26));
		mirrorPoint(20, center, list.get(27));
		mirrorPoint(21, center, list.get(28));
		mirrorPoint(22, center, list.get(29));
		mirrorPoint(23, center, list.get(24));
		mirrorPoint(24, center, list.get(23));
		mirrorPoint(25, center, list.get(18));
		mirrorPoint(26, center, list.get(19));
		mirrorPoint(27, center, list.get(20));
		mirrorPoint(28, center, list.get(21));
		mirrorPoint(29, center, list.get(22));

		// Eyes swap: ids 31–38 trade with 41–48.
		mirrorPoint(30, center, list.get(40));
		mirrorPoint(31, center, list.get(41));
		mirrorPoint(32, center, list.get(42));
		mirrorPoint(33, center, list.get(43));
		mirrorPoint(34, center, list.get(44));
		mirrorPoint(35, center, list.get(45));
		mirrorPoint(36, center, list.get(46));
		mirrorPoint(37, center, list.get(47));
		// Eyeball centres 39 and 40 swap, and their radii with them.
		mirrorPoint(38, center, list.get(39));
		mirrorPoint(39, center, list.get(38));
		float radius = leftEyeballRadius;
		leftEyeballRadius = rightEyeballRadius;
		rightEyeballRadius = radius;

		mirrorPoint(40, center, list.get(30));
		mirrorPoint(41, center, list.get(31));
		mirrorPoint(42, center, list.get(32));
		mirrorPoint(43, center, list.get(33));
		mirrorPoint(44, center, list.get(34));
		mirrorPoint(45, center, list.get(35));
		mirrorPoint(46, center, list.get(36));
		mirrorPoint(47, center, list.get(37));
		// Ids 49 and 50 trade, then 51↔55 and 52↔54, with 53 taking its own mirror image.
		mirrorPoint(48, center, list.get(49));
		mirrorPoint(49, center, list.get(48));

		mirrorPoint(50, center, list.get(54));
		mirrorPoint(51, center, list.get(53));
		mirrorPoint(52, center, list.get(52));
		mirrorPoint(53, center, list.get(51));
		mirrorPoint(54, center, list.get(50));
		// Mouth pairs: 56↔62, 57↔61, 58↔60, 63↔65, 66↔68, 69↔73 and 70↔72, with 59, 64, 67 and 71
		// mirrored onto themselves. Helpers 74 and 75 trade last.
		mirrorPoint(55, center, list.get(61));
		mirrorPoint(56, center, list.get(60));
		mirrorPoint(57, center, list.get(59));
		mirrorPoint(58, center, list.get(58));
		mirrorPoint(59, center, list.get(57));

		mirrorPoint(60, center, list.get(56));
		mirrorPoint(61, center, list.get(55));
		mirrorPoint(62, center, list.get(64));
		mirrorPoint(63, center, list.get(63));
		mirrorPoint(64, center, list.get(62));
		mirrorPoint(65, center, list.get(67));
		mirrorPoint(66, center, list.get(66));
		mirrorPoint(67, center, list.get(65));
		mirrorPoint(68, center, list.get(72));
		mirrorPoint(69, center, list.get(71));
		mirrorPoint(70, center, list.get(70));
		mirrorPoint(71, center, list.get(69));
		mirrorPoint(72, center, list.get(68));
		mirrorPoint(73, center, list.get(74));
		mirrorPoint(74, center, list.get(73));

		// With 39 and 40 swapped, the eyeball line keeps its dx but negates its dy, so the
		// recomputed angle changes sign.
		computeMeasures();
	}
	
	/**
	 * Writes "left,right" in Float's default text form, the layout parseEyeballRadius reads back.
	 */
	public String serializeEyeballRadius(){
		return String.valueOf(leftEyeballRadius) + "," + String.valueOf(rightEyeballRadius);
	}
	
	/**
	 * Splits on commas and reads the first two fields. Null, empty or single-field input leaves
	 * the radii unchanged, extra fields are ignored, and non-numeric text makes Float.valueOf
	 * throw NumberFormatException.
	 */
	public void parseEyeballRadius(String eye_radius) {
		if (eye_radius == null || eye_radius.length() == 0)
			return;

		String[] list = eye_radius.split("\\,");
		if (list.length < 2)
			return;

		leftEyeballRadius = Float.valueOf(list[0]);
		rightEyeballRadius = Float.valueOf(list[1]);

		Logger.logFormatted("fromStringEyeballRadius : %f, %f", leftEyeballRadius , rightEyeballRadius);
	}
	
	/*
	 * 눈꺼풀부분구성
	 */
	 public Path buildEyelidPath(boolean bUpEye, boolean bLeft ){
		 // Builds an open five-point line just outside one lid. The lid points are rotated by
		 // -angle about the corner midpoint, shifted STROKE_MARGIN in y, mapped back and joined
		 // from corner 31 or 41 to corner 35 or 45. The stored face angle is used, not the angle
		 // of the eye corners.
		 Matrix matUse = new Matrix();
		 Matrix matInverse = new Matrix();
		 PointF pFrom;
		 int[] eyeIdx;
		 if( bLeft)
		 {
			 pFrom = midpoint(31, 35);
			 if(bUpEye)
				 eyeIdx = new int[]{31, 32, 33, 34, 35};
			 else
				 eyeIdx = new int[]{31, 38, 37, 36, 35};
		 }
		 else{
			 pFrom = midpoint(41, 45);
			 if(bUpEye)
				 eyeIdx = new int[]{41, 42, 43, 44, 45};
			 else
				 eyeIdx = new int[]{41, 48, 47, 46, 45};
		 }
		
		matUse.reset();
	 	matUse.postRotate((float)-angle, pFrom.x, pFrom.y);
	 	float[] matchArray = new float[eyeIdx.length * 2];
	 	
	 	for(int i = 0; i < eyeIdx.length; i++)
	 	{
	 		matchArray[i*2 + 0] = getPoint(eyeIdx[i]).x;
	 		matchArray[i*2 + 1] = getPoint(eyeIdx[i]).y;
	 	}
	 	matUse.mapPoints(matchArray);

	 	for(int i =0; i< eyeIdx.length; i++)
	 		if(bUpEye)
	 			matchArray[i*2 + 1]-=STROKE_MARGIN;
	 		else
	 			matchArray[i*2 + 1]+= STROKE_MARGIN;
	 	

	 	// Mapping back through the inverse of the same matrix undoes the rotation exactly, so only
	 	// the y shift survives the round trip.
	 	matUse.invert(matInverse);
	 	matInverse.mapPoints(matchArray);

	 	Path mPath = new Path();
	 	mPath.reset();

	 	mPath.moveTo(matchArray[0], matchArray[1]);
	 	for(int i = 1; i < eyeIdx.length; i++)
	 		mPath.lineTo(matchArray[i*2+0], matchArray[i*2+1]);
	 	
	 	return mPath;
	 }
	 
	 /**
	  * Returns the selected eyeball's radius as a truncated whole percentage of its eye width,
	  * taken from corners 31–35 or 41–45: radius 22 over width 40 gives 55. With no selection, or
	  * a selection other than 39 or 40, it returns 50.
	  */
	 public int getEyeballPercent() {
			int per = 50;

			if (selectedIndex < 0) {
				return per;
			}

			if (selectedIndex == 39) {
				per = (int) (leftEyeballRadius*100.0 / distance(31, 35));
			} else if (selectedIndex == 40) {
				per = (int) (rightEyeballRadius*100.0 / distance(41, 45));
			}

			return per;
		}

	 /**
	  * Per-index difference, target minus this. targetShape needs at least as many points, and
	  * offsetAll applies the result.
	  */
	 public List<PointF> offsetsTo(FaceShape2 targetShape) {
			List<PointF> list = new ArrayList<PointF>();
			for (int i = 0; i < points.size(); i++) {
				PointF pf = new PointF(0, 0);
				PointF cp = this.points.get(i);
				PointF tp = targetShape.points.get(i);

				pf.x = tp.x - cp.x;
				pf.y = tp.y - cp.y;
				list.add(pf);
			}

			return list;
		}
	 
	 
	/**
	 * Integer bounds of one eyeball circle. The +1 on right and bottom keeps the edge inside after
	 * truncation: centre (100.4, 50) with radius 10 gives (90, 40, 111, 61).
	 */
	public Rect getEyeballRect(boolean isLeft) {
		float radius;
		PointF center_p;

		if (isLeft) {
			radius = leftEyeballRadius;
			center_p = getPoint(39);
		} else {
			radius = rightEyeballRadius;
			center_p = getPoint(40);
		}
		return new Rect((int) (center_p.x - radius), (int) (center_p.y - radius), (int) (center_p.x + radius + 1),
				(int) (center_p.y + radius + 1));
	}
	
	 /**
	  * Closed polygon through the ids with every vertex shifted by -rel. Fewer than two ids return
	  * null. EVEN_ODD fill leaves overlapping regions unfilled.
	  */
	 public Path buildRelativePolygon(PointF rel, int... indices){
		 Path mPath = new Path();
		 PointF pf;
		 mPath.setFillType(Path.FillType.EVEN_ODD );

	     if(indices.length < 2)
	        return null;
	     
	     pf = getPoint(indices[0]);
	     mPath.moveTo(pf.x - rel.x, pf.y - rel.y);
	     
	     for(int i = 1; i < indices.length; i++){
	        pf = getPoint(indices[i]);
	        mPath.lineTo(pf.x - rel.x, pf.y - rel.y);
	     }
	     
	     mPath.close();

	     return mPath;
	 }
	 
	 /**
	  * Same shape as buildRelativePolygon, but every vertex is mapped through matUse, which is
	  * only read, not reset.
	  */
	 public Path buildPolygon(Matrix matUse, int... indices){
		Path mPath = new Path();
		mPath.setFillType(Path.FillType.EVEN_ODD );

	    if(indices.length < 2)
	       return null;
	    float[] matchArray = new float [indices.length*2];
	    PointF pf;
	    
	    for(int i =0; i< indices.length; i++){
	    	pf = getPoint(indices[i]);
	        matchArray[i*2+0] = pf.x;
	        matchArray[i*2+1] = pf.y;
	    }

	    matUse.mapPoints(matchArray);

	    mPath.moveTo(matchArray[0], matchArray[1]);
	    for(int i =1; i< indices.length; i++)
	        mPath.lineTo(matchArray[i*2+0], matchArray[i*2+1]);
	    mPath.close();

	    return mPath;
	}
	 
	 /**
	  * Open path that starts at the midpoint of the first two ids, then draws a line to each id in
	  * order, the first included. Fewer than two ids return null.
	  */
	 public Path buildPath(int... indices){
	    	Path mPath = new Path();

	        if(indices.length < 2)
	           return null;

	        PointF pf;
	        PointF start = midpoint(indices[0], indices[1]);

	        mPath.moveTo(start.x, start.y);
	        for (int i = 0; i < indices.length; i++) {
	            pf =  getPoint(indices[i]);
	            mPath.lineTo(pf.x, pf.y);
	        }

	        return mPath;
	    }

	/**
	 * Picks the exclusion list for fullPoints and hit-tests every other point.
	 */
	public int findPointAt(Context context, float x, float y, float disk_scale, boolean fullPoints) {
		int[] static_ids;

		if (fullPoints)
			static_ids = FULL_FEATURE_IDS;
		else
			static_ids = REDUCED_FEATURE_IDS;
		
		return findPointIn(context, x, y, disk_scale, static_ids);
	}
	
	/**
	 * Tests points in id order against a square of half-size nClickRadius; the first square
	 * containing the touch wins. The 12 dp radius shrinks when disk_scale·0.55 exceeds 1. If it is
	 * 36 px, disk_scale 4 gives 36 / 2.2 ≈ 16.4 px. Coordinates are truncated to ints before the
	 * test.
	 */
	public int findPointIn(Context context, float x, float y, float disk_scale, int[] static_ids) {
		int hitIndex = -1;
		PointF cpf = new PointF(x, y);
		Rect rect = new Rect();
		float clickRadius = DisplayUtil.dpToPx(context, 12);
		float scaleFactor = disk_scale * 0.55f;
		float nClickRadius = 1.0f;

		if (scaleFactor > 1)
			clickRadius = clickRadius / scaleFactor;

		// Radii below 1 px fall back to 1 px, so heavy zoom still leaves a box.
		if (!(clickRadius < 1))
			nClickRadius = clickRadius;

		for (int i = 0; i < points.size(); i++) {
			boolean isDraw = true;
			for (int j = 0; j < static_ids.length; j++) {
				if (static_ids[j] == (i + 1)) {
					isDraw = false;
					break;
				}
			}
			if (!isDraw) {
				continue;
			}
			PointF pf = getPoint(i + 1);
			float left = pf.x - nClickRadius;
			float right = pf.x + nClickRadius;
			float top = pf.y - nClickRadius;
			float bottom = pf.y + nClickRadius;
			rect.set((int) left, (int) top, (int) right, (int) bottom);
			if (rect.contains((int) cpf.x, (int) cpf.y)) {
				// hitIndex is a 0-based list index here, so the id is hitIndex + 1.
				hitIndex = i;
				break;
			}
		}

		// A hit stores the point's current position as the drag anchor, along with its id and
		// group. A miss clears all three, so tapping empty space deselects.
		if (hitIndex >= 0) {
			selectedPoint.set(this.getPoint(hitIndex + 1).x, this.getPoint(hitIndex + 1).y);
			selectedIndex = hitIndex + 1;
			updateSelectedGroup();
			return selectedIndex;
		}

		selectedPoint.set(-1, -1);
		selectedIndex = -1;
		updateSelectedGroup();

		return -1;
	}

	/**
	 * Like findPointIn with an 8 dp base radius. It tests only the eyeball centres when isEye is
	 * true, otherwise all eye ids. Here hitIndex already holds the 1-based id.
	 */
	public int findEyePointAt(Context context, float x, float y, float disk_scale, boolean fullPoints,boolean isEye) {
		int hitIndex = -1;
		PointF cpf = new PointF(x, y);
		Rect rect = new Rect();
		float clickRadius = DisplayUtil.dpToPx(context, 8);
		float scaleFactor = disk_scale * 0.55f;
		float nClickRadius = 1.0f;

		int[] static_ids;

		if (scaleFactor > 1)
			clickRadius = clickRadius / scaleFactor;

		if (!(clickRadius < 1))
			nClickRadius = clickRadius;

		if(isEye)
			static_ids = EYEBALL_IDS;
		else
			static_ids = EYE_IDS;

		for (int i = 0; i < static_ids.length; i++) {
			// Skips ids beyond the current point count.
			if (static_ids[i]-1 >= points.size())
				continue;
			PointF pf = getPoint(static_ids[i]);
			float left = pf.x - nClickRadius;
			float right = pf.x + nClickRadius;
			float top = pf.y - nClickRadius;
			float bottom = pf.y + nClickRadius;
			rect.set((int) left, (int) top, (int) right, (int) bottom);
			if (rect.contains((int) cpf.x, (int) cpf.y)) {
				hitIndex = static_ids[i];
				break;
			}
		}

		// Same selection update as findPointIn: a hit records anchor, id and group, and a miss
		// deselects.
		if (hitIndex >= 0) {
			selectedPoint.set(this.getPoint(hitIndex).x, this.getPoint(hitIndex).y);
			selectedIndex = hitIndex;
			updateSelectedGroup();
			return selectedIndex;
		}

		selectedPoint.set(-1, -1);
		selectedIndex = -1;
		updateSelectedGroup();

		return -1;
	}
	
	/**
	 * Public entry to computeMeasures for callers that changed points directly; moveSelectedBy and
	 * updateByGroup do not recompute.
	 */
	public void refreshDerived() {
		computeMeasures();
	}

	 /**
	  * Default radii are 1.1 times the distance from each eyeball centre to eye point 33 or 43, so
	  * 20 px gives 22 px. Both are overwritten, so any size set through setEyeballPercent is lost.
	  */
	 public void resetEyeballRadius()
	 {
		leftEyeballRadius =  (float) (distance(39,33)*1.1);
	 	rightEyeballRadius =  (float) (distance(40,43)*1.1);
	 }
	 
	 /**
	  * Eyes go before the face line because adjustFaceLine reads corners 31 and 41. The face line
	  * runs before the mouth, so it sees 64 and 67 as they were before adjustMouth. No step here
	  * calls computeMeasures.
	  */
	 public void updateAllParts(){
	        adjustEyeShape(true);
	        adjustEyeShape(false);
	        adjustFaceLine();
	        adjustBrowShape(true);
	        adjustBrowShape(false);
	        adjustExtra();
	        adjustMouth();
	 }
	 
	   /**
	    * Regularises one eye. Its nine points are levelled about the corner midpoint, and the six
	    * lid points get x at a quarter, half and three quarters of the corner span. Unless a
	    * control point is selected, the control heights are set from the middle lid points.
	    * Everything is rotated back and stored as new PointF objects, so references taken earlier
	    * from getPoint stop tracking the model.
	    */
	   public void adjustEyeShape(boolean bLeft){
	    	int[] control_ids = {32, 34, 36, 38};
	    	int[] eye_ids = bLeft ? LEFT_EYE_IDS : RIGHT_EYE_IDS;
	    	int   cor1, cor2;
			boolean movedControlPoint;
			
			if (bLeft) {
				cor1 = 35;
				cor2 = 31;
			} else {
				control_ids = new int[] { 42, 44, 46, 48 };
				cor1 = 41;
				cor2 = 45;
			}

			// When the user drags one of the four control points, the height step is skipped and
			// that point's y is kept; x spacing still applies to it.
			movedControlPoint = false;
			for (int i = 0; i < control_ids.length; i++) {
				if (selectedIndex == control_ids[i]) {
					movedControlPoint = true;
					break;
				}
			}

	        int            base_idx = eye_ids[0];
	        float[]        matchArray = new float[eye_ids.length*2];
	        
	        Matrix matUse = new Matrix();
	        
	        for(int i = 0; i < eye_ids.length; i++)
	        {
	        	int idx = eye_ids[i];
	        	matchArray[i*2 + 0] = getPoint(idx).x;
	        	matchArray[i*2 + 1] = getPoint(idx).y;
	        }

	        // The rotation is about the corner midpoint by the negated corner-line angle, which
	        // levels the line between the two corners.
	        PointF pFrom = midpoint(cor2, cor1);
	        double angle = angleBetween(cor2, cor1);

	        matUse.reset();
	       	matUse.postRotate((float)-angle, pFrom.x, pFrom.y);
	       	
	       	matUse.mapPoints(matchArray);

	       	if(bLeft)
	       	{
	       		// x spacing example: baseX 100 and x31 140 give eyeDist 40, putting 36 and 34 at
	       		// 110, 33 and 37 at 120, and 32 and 38 at 130.
	       		float baseX = matchArray[2*(35-base_idx)+0];
	       		float eyeDist = Math.abs(matchArray[2*(31-base_idx)+0] - baseX);
	       		
	       		matchArray[2*(36-base_idx)+0] = baseX + eyeDist * 0.25f;
	       		matchArray[2*(34-base_idx)+0] = baseX + eyeDist * 0.25f;
	       		matchArray[2*(33-base_idx)+0] = baseX + eyeDist * 0.5f;
	       		matchArray[2*(37-base_idx)+0] = baseX + eyeDist * 0.5f;
	       		matchArray[2*(32-base_idx)+0] = baseX + eyeDist * 0.75f;
	       		matchArray[2*(38-base_idx)+0] = baseX + eyeDist * 0.75f;

	       		
	       		// 34 and 32 move 72% and 81% of the way from 35's height toward 33's, and 36 and
	       		// 38 move 73% and 62% toward 37's. heightDown 10 puts 34 at baseY − 7.2. Selecting
	       		// 37 freezes 34 and 32; selecting 33 freezes 36 and 38.
	       		if(movedControlPoint == false){
		       		float baseY = matchArray[2*(35-base_idx)+1];
		       		float heightDown = baseY - matchArray[2*(33-base_idx)+1];
		       		float heightUp = matchArray[2*(37-base_idx)+1] - baseY;
		       		
		       		if(selectedIndex != 37)
		       		{
		       			matchArray[2*(34-base_idx)+1] = baseY - heightDown * 0.72f;
		       			matchArray[2*(32-base_idx)+1] = baseY - heightDown * 0.81f;
		       		}
		       		if(selectedIndex != 33)
		       		{
			       		matchArray[2*(36-base_idx)+1] = baseY + heightUp * 0.73f;
			       		matchArray[2*(38-base_idx)+1] = baseY + heightUp * 0.62f;
		       		}

		       		float fVal1 = Math.abs(baseY - matchArray[2*(34-base_idx)+1]);
		       		float fVal2 = Math.abs(baseY - matchArray[2*(32-base_idx)+1]);
		       		float fVal3 = Math.abs(matchArray[2*(36-base_idx)+1] - baseY);
		       		float fVal4 = Math.abs(matchArray[2*(38-base_idx)+1] - baseY);
		       		
		       		Logger.logFormatted("#### ratio-> 34: %f / 32 : %f, 36 : %f, 37 : %f",fVal1 / heightDown, fVal2 / heightDown,fVal3 / heightUp ,fVal4 / heightUp);
	       		}
	       	}
	       	else
	       	{
	       		// The right eye spaces x from corner 41 but takes heights from corner 45. It puts
	       		// 48 and 42 at a quarter, 47 and 43 at half, and 46 and 44 at three quarters, with
	       		// the same guards on 47 and 43.
	       		float baseX = matchArray[2*(41-base_idx)+0];
	       		float eyeDist = Math.abs(matchArray[2*(45-base_idx)+0] - baseX);
	       		
	       		matchArray[2*(48-base_idx)+0] = baseX + eyeDist * 0.25f;
	       		matchArray[2*(42-base_idx)+0] = baseX + eyeDist * 0.25f;
	       		matchArray[2*(47-base_idx)+0] = baseX + eyeDist * 0.5f;
	       		matchArray[2*(43-base_idx)+0] = baseX + eyeDist * 0.5f;
	       		matchArray[2*(46-base_idx)+0] = baseX + eyeDist * 0.75f;
	       		matchArray[2*(44-base_idx)+0] = baseX + eyeDist * 0.75f;
	       		
	       		if(movedControlPoint == false){
		       		float baseY = matchArray[2*(45-base_idx)+1];
		       		float heightDown = baseY - matchArray[2*(43-base_idx)+1];
		       		float heightUp = matchArray[2*(47-base_idx)+1] - baseY;
		       		
		       		if(selectedIndex != 47)
		       		{
		       			matchArray[2*(44-base_idx)+1] = baseY - heightDown * 0.72f;
		       			matchArray[2*(42-base_idx)+1] = baseY - heightDown * 0.81f;
		       		}
		       		if(selectedIndex != 43)
		       		{
			       		matchArray[2*(46-base_idx)+1] = heightUp * 0.73f + baseY;
			       		matchArray[2*(48-base_idx)+1] = baseY + heightUp * 0.62f;
		       		}
	       		}
	       	}

	       	matUse.reset();
	       	matUse.postRotate((float)angle, pFrom.x, pFrom.y);
	       	matUse.mapPoints(matchArray);

	       	for(int i =0; i < eye_ids.length; i++)
	       	{
	       		int idLoc = eye_ids[i];
	       		PointF pfTemp = new PointF(matchArray[i*2+0], matchArray[i*2+1]);
	       		points.set(idLoc-1, pfTemp);
	       	}
	    }
	    
	   protected void adjustBrowShape(boolean bLeft){
	    	int[] brow_ids = {19, 20, 21, 22, 23, 24};	        
	    	int[] right_brow_ids = {25, 26, 27, 28, 29, 30};
	    	
	        int            base_idx;
	        PointF         pFrom;
	        double         angle;
	        
	        if(bLeft)
	        {
	    	    pFrom = midpoint(24, 21);
	    	    angle = angleBetween(24, 21);
	        	base_idx = 19;
	        }
	        else{
	    	    pFrom = midpoint(25, 28);
	    	    angle = angleBetween(25, 28);
	        	base_idx = 25;
	    	    brow_ids = right_brow_ids;
	        }
	        
	        float[]        matchArray = new float[brow_ids.length*2];
	        Matrix matUse = new Matrix();
	        
	        for(int i = 0; i < brow_ids.length; i++)
	        {
	        	int idx = brow_ids[i];
	        	matchArray[i*2 + 0] = getPoint(idx).x;
	        	matchArray[i*2 + 1] = getPoint(idx).y;
	        }

	        matUse.reset();
	       	matUse.postRotate((float)-angle, pFrom.x, pFrom.y);
	       	
	       	matUse.mapPoints(matchArray);

	       	float ftemp;
	       	
	       	if(bLeft)	       	
	       	{
	       		ftemp = PointArrays.getX(matchArray, 24, base_idx) - PointArrays.getX(matchArray, 21, base_idx);
	       		
	       		PointArrays.setX(matchArray, 20, base_idx, PointArrays.getX(matchArray, 21, base_idx) + ftemp/3);
	       		PointArrays.setX(matchArray, 22, base_idx, PointArrays.getX(matchArray, 21, base_idx) + ftemp/3);
	       		PointArrays.setX(matchArray, 19, base_idx, PointArrays.getX(matchArray, 21, base_idx) + ftemp*2/3);
	       		PointArrays.setX(matchArray, 23, base_idx, PointArrays.getX(matchArray, 21, base_idx) + ftemp*2/3);
	       	}	      
	       	else
	       	{
	       		ftemp = PointArrays.getX(matchArray, 28, base_idx) - PointArrays.getX(matchArray, 25, base_idx);
	       		
				PointArrays.setX(matchArray, 26, base_idx, PointArrays.getX(matchArray, 25, base_idx) + ftemp / 3);
				PointArrays.setX(matchArray, 30, base_idx, PointArrays.getX(matchArray, 25, base_idx) + ftemp / 3);
				PointArrays.setX(matchArray, 27, base_idx, PointArrays.getX(matchArray, 25, base_idx) + ftemp * 2 / 3);
				PointArrays.setX(matchArray, 29, base_idx, PointArrays.getX(matchArray, 25, base_idx) + ftemp * 2 / 3);
	       	}

	       	matUse.reset();
	       	matUse.postRotate((float)angle, pFrom.x, pFrom.y);
	       	matUse.mapPoints(matchArray);

	       	for(int i =0; i < brow_ids.length; i++)
	       	{
	       		int idLoc = brow_ids[i];
	       		PointF pfTemp = new PointF(matchArray[i*2+0], matchArray[i*2+1]);
	       		points.set(idLoc-1, pfTemp);
	       	}
	    }
	   
	   /**
	    * Rebuilds the face line in a frame rotated by -angle about noseTip. Unlike the other
	    * adjust steps it uses the stored face angle and noseTip, so it depends on the last
	    * computeMeasures. Point 7 is only read; 16 keeps its y and takes eyeFrom's x.
	    */
	   protected void adjustFaceLine(){
	    	int[] face_line_ids = FACE_LINE_IDS;	        

	        int            base_idx = face_line_ids[0];
	        float[]        matchArray = new float[face_line_ids.length*2];
	        
	        Matrix matUse = new Matrix();
	        
	        for(int i = 0; i < face_line_ids.length; i++)
	        {
	        	matchArray[i*2 + 0] = getPoint(face_line_ids[i]).x;
	        	matchArray[i*2 + 1] = getPoint(face_line_ids[i]).y;
	        }

	        PointF pFrom = this.noseTip;
	       	double angle = this.angle;

	        matUse.reset();
	       	matUse.postRotate((float)-angle, pFrom.x, pFrom.y);
	       	
	       	matUse.mapPoints(matchArray);
	       	{
	       		// midpoint between the eye corners, in the unrotated frame
	       		float eyeFrom[] = new float[2];
	       		PointF ptTemp = midpoint(31, 41);
	       		eyeFrom[0] = ptTemp.x;
	       		eyeFrom[1] = ptTemp.y;
	       		matUse.mapPoints(eyeFrom);

	       		// midpoint of mouth points 64 and 67, in the unrotated frame
	       		float mouthFrom[] = new float[2];
				ptTemp = midpoint(64, 67);
				mouthFrom[0] = ptTemp.x;
				mouthFrom[1] = ptTemp.y;
				matUse.mapPoints(mouthFrom);

		       	float ftemp1, ftemp2, ftemp3;
		       	
		       	// 6 and 8 move 53% of the way in x from 5 and 9 toward 7, and to y7 − 0.09·ftemp2.
		       	// With y7 400 and mouth height 320, ftemp2 is 80 and both get 392.8.
		       	ftemp1 = PointArrays.getX(matchArray, 7, base_idx) - PointArrays.getX(matchArray, 5, base_idx); 
		       	ftemp2 = PointArrays.getY(matchArray, 7, base_idx) - mouthFrom[1];
		       	
		       	PointArrays.setX(matchArray, 6, base_idx, PointArrays.getX(matchArray, 5, base_idx) + ftemp1*0.53f);
		       	PointArrays.setY(matchArray, 6, base_idx, PointArrays.getY(matchArray, 7, base_idx) - ftemp2*0.09f);

		       	ftemp1 = PointArrays.getX(matchArray, 9, base_idx) - PointArrays.getX(matchArray, 7, base_idx); 
		       	PointArrays.setX(matchArray, 8, base_idx, PointArrays.getX(matchArray, 9, base_idx) - ftemp1*0.53f);
		       	PointArrays.setY(matchArray, 8, base_idx, PointArrays.getY(matchArray, 7, base_idx) - ftemp2*0.09f);
		       	
		       	// 4 and 10 go to mouth height, and 5 and 9 to y7 − 0.48·ftemp2 (361.6 in the
		       	// example); their x is kept.
		       	PointArrays.setY(matchArray, 4, base_idx, mouthFrom[1]);
		       	PointArrays.setY(matchArray, 10, base_idx, mouthFrom[1]);
		       	
		       	PointArrays.setY(matchArray, 5, base_idx, PointArrays.getY(matchArray, 7, base_idx)-(ftemp2*0.48f));
		       	PointArrays.setY(matchArray, 9, base_idx, PointArrays.getY(matchArray, 7, base_idx)-(ftemp2*0.48f));
		       	
		       	// 1 and 13 go to eye height, and 2, 12 and 3, 11 to one and two thirds of the
		       	// eye-to-mouth gap: eye 200 and mouth 320 give 240 and 280.
		       	ftemp3 = mouthFrom[1] - eyeFrom[1];
		       	
		       	PointArrays.setY(matchArray, 1, base_idx, eyeFrom[1]);
		       	PointArrays.setY(matchArray, 13, base_idx, eyeFrom[1]);

		       	PointArrays.setY(matchArray, 2, base_idx, eyeFrom[1] + ftemp3/3);
		       	PointArrays.setY(matchArray, 12, base_idx, eyeFrom[1] + ftemp3/3);

		       	PointArrays.setY(matchArray, 3, base_idx, eyeFrom[1] + ftemp3*2/3);
		       	PointArrays.setY(matchArray, 11, base_idx, eyeFrom[1] + ftemp3*2/3);

		       	// ftemp2 now holds 16's height above eyeFrom. 17 and 15 move 52% of the way in x
		       	// from the new 16 toward 18 and 14, and to 90.6% of that height; 18 and 14 go to
		       	// 45.6%. Eye 200 with y16 100 puts 17 and 15 at 109.4.
		       	ftemp2 = eyeFrom[1] - PointArrays.getY(matchArray, 16, base_idx);

		       	PointArrays.setX(matchArray, 16, base_idx, eyeFrom[0]);
		       	ftemp1 = PointArrays.getX(matchArray, 16, base_idx) - PointArrays.getX(matchArray, 18, base_idx);
		       	PointArrays.setX(matchArray, 17, base_idx, PointArrays.getX(matchArray, 16, base_idx) - ftemp1*0.52f);
		       	PointArrays.setY(matchArray, 17, base_idx, eyeFrom[1] - ftemp2*0.906f);
		       	
		       	ftemp1 = PointArrays.getX(matchArray, 14, base_idx) - PointArrays.getX(matchArray, 16, base_idx);
		       	PointArrays.setX(matchArray, 15, base_idx, PointArrays.getX(matchArray, 16, base_idx) + ftemp1*0.52f);
		       	PointArrays.setY(matchArray, 15, base_idx, eyeFrom[1] - ftemp2*0.906f);

		       	PointArrays.setY(matchArray, 18, base_idx, eyeFrom[1] - ftemp2*0.456f);
		       	PointArrays.setY(matchArray, 14, base_idx, eyeFrom[1] - ftemp2*0.456f);
		       	

		       	// Logging only: it prints the factors just applied and changes no entry of
		       	// matchArray.
		       	Logger.logVerbose("--start faceline-------------------------------------------------------------");
		       	float fSrcHeight = matchArray[2*(7-base_idx)+1];
		       	logSlope(matchArray, fSrcHeight, 6, 8, base_idx, ftemp2);
		       	logSlope(matchArray, fSrcHeight, 5, 9, base_idx, ftemp2);
		       	fSrcHeight = matchArray[2*(6-base_idx)+0];
		       	fSrcHeight = (matchArray[2*(7-base_idx)+0] - fSrcHeight)/ftemp1;
		       	Logger.logFormatted("6x : %f",fSrcHeight);
		       	
		       	Logger.logVerbose("\t/////////////////////////////////////");
		       	
		       	fSrcHeight = eyeFrom[1] - matchArray[2*(16-base_idx)+1];
		       	logSlope(matchArray, eyeFrom[1], 18, 14, base_idx, fSrcHeight);
		       	logSlope(matchArray, eyeFrom[1], 17, 15, base_idx, fSrcHeight);
		       	float noseDist = PointArrays.getX(matchArray, 16, base_idx) - PointArrays.getX(matchArray, 18, base_idx);
		       	fSrcHeight = (PointArrays.getX(matchArray, 16, base_idx) - PointArrays.getX(matchArray, 17, base_idx))/noseDist;
		       	Logger.logFormatted("17x : %f",fSrcHeight);
	       	}
	       	
	       	matUse.reset();
	       	matUse.postRotate((float)angle, pFrom.x, pFrom.y);
	       	matUse.mapPoints(matchArray);

	       	for(int i =0; i < face_line_ids.length; i++)
	       	{
	       		int idLoc = face_line_ids[i];
	       		PointF pfTemp = new PointF(matchArray[i*2+0], matchArray[i*2+1]);
	       		points.set(idLoc-1, pfTemp);
	       	}
	    }
	   
	   /**
	    * Levels the mouth on the corner line about the corners' midpoint. The rotation centre
	    * keeps its coordinates, so pFrom.x is also the corner midpoint's x in the level frame; 64,
	    * 67 and 71 are moved onto it, keeping their y.
	    */
	   protected void adjustMouth() {
	        int[] mouth_ids = MOUTH_IDS;	        
	        
	        int            base_idx = 56;
	        PointF         pFrom = midpoint(62, base_idx);
	        double         angle = angleBetween(62, base_idx);
	        
	        float[]        matchArray = new float[mouth_ids.length*2];
	        
	        Matrix matUse = new Matrix();
	        
	        for(int i = 0; i < mouth_ids.length; i++)
	        {
	        	int idx = mouth_ids[i];
	        	matchArray[i*2 + 0] = getPoint(idx).x;
	        	matchArray[i*2 + 1] = getPoint(idx).y;
	        }

	        matUse.reset();
	       	matUse.postRotate((float)-angle, pFrom.x, pFrom.y);
	       	
	       	matUse.mapPoints(matchArray);
	       	float ymid = PointArrays.getY(matchArray, 64, base_idx) - PointArrays.getY(matchArray, 58, base_idx);
	       	
	       	// 59 goes midway between 58 and 60 in x and a quarter of the way from 58's height to
	       	// 64's.
	       	PointArrays.setX(matchArray, 59, base_idx, (PointArrays.getX(matchArray, 58, base_idx)+PointArrays.getX(matchArray, 60, base_idx))/2);
	       	PointArrays.setY(matchArray, 59, base_idx, PointArrays.getY(matchArray, 58, base_idx)+ymid*0.25f);
	       	
	       	//center
	       	PointArrays.setX(matchArray, 64, base_idx, pFrom.x);
	       	PointArrays.setX(matchArray, 67, base_idx, pFrom.x);
	       	PointArrays.setX(matchArray, 71, base_idx, pFrom.x);
	       	
	       	// 57, 61, 65, 63, 66 and 68 each become the midpoint of two neighbours. The last four
	       	// use the already centred 64 and 67, so this has to follow the centring step.
	       	PointArrays.setX(matchArray, 57, base_idx, (PointArrays.getX(matchArray, 56, base_idx)+PointArrays.getX(matchArray, 58, base_idx))/2);
	       	PointArrays.setY(matchArray, 57, base_idx, (PointArrays.getY(matchArray, 56, base_idx)+PointArrays.getY(matchArray, 58, base_idx))/2);
	       	
	       	PointArrays.setX(matchArray, 61, base_idx, (PointArrays.getX(matchArray, 60, base_idx)+PointArrays.getX(matchArray, 62, base_idx))/2);
	       	PointArrays.setY(matchArray, 61, base_idx, (PointArrays.getY(matchArray, 60, base_idx)+PointArrays.getY(matchArray, 62, base_idx))/2);

	       	PointArrays.setX(matchArray, 65, base_idx, (PointArrays.getX(matchArray, 56, base_idx)+PointArrays.getX(matchArray, 64, base_idx))/2);
	       	PointArrays.setY(matchArray, 65, base_idx, (PointArrays.getY(matchArray, 56, base_idx)+PointArrays.getY(matchArray, 64, base_idx))/2);
	       	
	       	PointArrays.setX(matchArray, 63, base_idx, (PointArrays.getX(matchArray, 64, base_idx)+PointArrays.getX(matchArray, 62, base_idx))/2);
	       	PointArrays.setY(matchArray, 63, base_idx, (PointArrays.getY(matchArray, 64, base_idx)+PointArrays.getY(matchArray, 62, base_idx))/2);
	       	
	       	PointArrays.setX(matchArray, 66, base_idx, (PointArrays.getX(matchArray, 56, base_idx)+PointArrays.getX(matchArray, 67, base_idx))/2);
	       	PointArrays.setY(matchArray, 66, base_idx, (PointArrays.getY(matchArray, 56, base_idx)+PointArrays.getY(matchArray, 67, base_idx))/2);
	       	
	       	PointArrays.setX(matchArray, 68, base_idx, (PointArrays.getX(matchArray, 67, base_idx)+PointArrays.getX(matchArray, 62, base_idx))/2);
	       	PointArrays.setY(matchArray, 68, base_idx, (PointArrays.getY(matchArray, 67, base_idx)+PointArrays.getY(matchArray, 62, base_idx))/2);
	       	
	       	// 73 and 72 take x at one and two thirds of the span from 56 to 71, and y at 55% and
	       	// 91% of its rise. 56 at (0, 0) and 71 at (60, 30) give (20, 16.5) and (40, 27.3). 69
	       	// and 70 repeat this from 62.
	       	ymid = PointArrays.getX(matchArray, 71, base_idx) - PointArrays.getX(matchArray, 56, base_idx);
	       	float ymid2 = PointArrays.getY(matchArray, 71, base_idx) - PointArrays.getY(matchArray, 56, base_idx);
	       	
	       	PointArrays.setX(matchArray, 73, base_idx, PointArrays.getX(matchArray, 56, base_idx)+ymid/3);
	       	PointArrays.setY(matchArray, 73, base_idx, PointArrays.getY(matchArray, 56, base_idx)+ymid2*0.55f);
	       	
	       	PointArrays.setX(matchArray, 72, base_idx, PointArrays.getX(matchArray, 56, base_idx)+ymid*2/3);
	       	PointArrays.setY(matchArray, 72, base_idx, PointArrays.getY(matchArray, 56, base_idx)+ymid2*0.91f);
	       	
	       	ymid = PointArrays.getX(matchArray, 62, base_idx) - PointArrays.getX(matchArray, 71, base_idx);
	       	ymid2 = PointArrays.getY(matchArray, 71, base_idx) - PointArrays.getY(matchArray, 62, base_idx);
	       	
	       	PointArrays.setX(matchArray, 69, base_idx, PointArrays.getX(matchArray, 62, base_idx)-ymid/3);
	       	PointArrays.setY(matchArray, 69, base_idx, PointArrays.getY(matchArray, 62, base_idx)+ymid2*0.55f);
	       	
	       	PointArrays.setX(matchArray, 70, base_idx, PointArrays.getX(matchArray, 62, base_idx)-ymid*2/3);
	       	PointArrays.setY(matchArray, 70, base_idx, PointArrays.getY(matchArray, 62, base_idx)+ymid2*0.91f);
	       	
	       	
	       	matUse.reset();
	       	matUse.postRotate((float)angle, pFrom.x, pFrom.y);
	       	matUse.mapPoints(matchArray);

	       	for(int i =0; i< mouth_ids.length; i++)
	       	{
	       		// Written back at id minus one as new PointF objects.
	       		int idLoc = mouth_ids[i]-1;
	       		PointF pfTemp = new PointF(matchArray[i*2+0], matchArray[i*2+1]);
	       		points.set(idLoc, pfTemp);
	       	}
	    }
	   
	   /**
	    * Has no body, so the nose group and updateAllParts change no points through it.
	    */
	   protected void adjustExtra(){
	   }

	/**
	 * Re-derives points after a drag. Eye and mouth groups also rerun adjustFaceLine, which reads
	 * eye corners 31 and 41 and mouth points 64 and 67; brow groups and the face-line group do
	 * not. GROUP_NONE does nothing, and nothing here recomputes derived measures.
	 */
	public void updateByGroup() {
		switch (selectedGroup) {
		case GROUP_FACE_LINE:
			adjustFaceLine();
			break;
		case GROUP_LEFT_BROW:
			adjustBrowShape(true);
			break;
		case GROUP_LEFT_EYE:
			adjustEyeShape(true);
			adjustFaceLine();
			break;
		case GROUP_RIGHT_BROW:
			adjustBrowShape(false);
			break;
		case GROUP_RIGHT_EYE:
			adjustEyeShape(false);
			adjustFaceLine();
			break;
		case GROUP_NOSE:
			adjustExtra();
			break;
		case GROUP_MOUTH:
			adjustMouth();
			adjustFaceLine();
			break;
		}
	}
	

	   /**
	    * Interleaves x,y pairs, the layout Matrix.mapPoints expects.
	    */
	   private float[] toFloatArray(PointF... pts) {
	        float[] array = new float[pts.length*2];
	        
	        for (int i = 0; i < pts.length; i++) {
				array[i*2 + 0] = pts[i].x;
				array[i*2 + 1] = pts[i].y;
	        }
	        
	        return array;
	    }
	    
	   	/**
	   	 * Uses the stored angle and noseTip. It writes into the existing PointF objects of 74 and
	   	 * 75 with set instead of replacing them, so those points must exist.
	   	 */
	   	public void updateHelperPoints() {
			// Recomputes points 74 and 75 from the eye corners (36, 46) and
			// mouth corners (56, 62), working in the face's unrotated frame
			Matrix matUse = new Matrix();
			float[] vPoints  = toFloatArray(getPoint(36), getPoint(56), getPoint(46), getPoint(62));

			matUse.reset();
			matUse.postRotate(-(float)angle, this.noseTip.x, this.noseTip.y);
			matUse.mapPoints(vPoints);

			PointF pfLeft = new PointF(), pfRight = new PointF();

			pfLeft.x = vPoints[0];
			pfLeft.y = (vPoints[1] + vPoints[3])/2;

			pfRight.x = vPoints[4];
			pfRight.y = (vPoints[5] + vPoints[7])/2;

			float []vBuf = {pfLeft.x, pfLeft.y, pfRight.x, pfRight.y};

			matUse.reset();
			matUse.postRotate((float)angle, this.noseTip.x, this.noseTip.y);
			matUse.mapPoints(vBuf);
			pfLeft.set(vBuf[0], vBuf[1]);
			pfRight.set(vBuf[2], vBuf[3]);

			PointF pt;

			pt = getPoint(74);
			pt.set(pfLeft);
			
			pt = getPoint(75);
			pt.set(pfRight);
	    }
	   	
	/**
	 * Rotates every point about noseTip by newAngle minus the stored angle, in degrees: angle 5
	 * and newAngle 0 rotate by −5. One matrix for all points keeps their layout;
	 * setPointsFromFloats stores the result.
	 */
	public void rotateTo(double newAngle) {
		if (points.size() == 0)
			return;

		double da = newAngle - this.angle;
		Matrix matUse = new Matrix();
		matUse.reset();
		matUse.postRotate((float) da, this.noseTip.x, this.noseTip.y);

		float[] vBuf = new float[points.size() * 2];

		for (int i = 0; i < points.size(); i++) {
			PointF pf = points.get(i);
			vBuf[i * 2 + 0] = pf.x;
			vBuf[i * 2 + 1] = pf.y;
		}

		matUse.mapPoints(vBuf);

		setPointsFromFloats(vBuf);
	}
	    
	 /**
	  * Does nothing on an empty model. angle is the degree direction from eyeball 39 to 40 via
	  * atan2: level gives 0, and 40 lower on screen gives a positive value. Width and height come
	  * from 3–11 and 16–7. If either radius is zero, both are reset.
	  */
	 @Override
	 protected void computeMeasures() {
		if (points.size() == 0)
			return;
		width = distance(3, 11);
		height = distance(16, 7);

		PointF rightPf = getPoint(40);
		PointF leftPf = getPoint(39);
		this.angle = Math.atan2((rightPf.y - leftPf.y), (rightPf.x - leftPf.x)) * 180 / Math.PI;

		leftEye = midpoint(31, 35);
		rightEye = midpoint(41, 45);

		eyeCenter = midpoint(31, 41);

		// chin and noseTip are each the midpoint of two pair midpoints. mouthCenter takes x from
		// the corner midpoint and y from the midpoint of 59 and 71.
		PointF firstMid = midpoint(50, 49);
		PointF secondMid = midpoint(54, 52);
		firstMid = midpointOf(firstMid, secondMid);
		chin = new PointF(firstMid.x, firstMid.y);

		firstMid = midpoint(62, 56);
		secondMid = midpoint(59, 71);
		mouthCenter = new PointF(firstMid.x, secondMid.y);


		firstMid = midpoint(33, 43);
		secondMid = midpoint(72, 70);
		noseTip = midpointOf(firstMid, secondMid);

		if (this.leftEyeballRadius == 0.0f || this.rightEyeballRadius == 0.0f) {
			resetEyeballRadius();
		}
		
	}
	 
	/**
	 * Deep-copies the points, then the offsets (truncated by the int casts), image size and radii.
	 * The radii come before computeMeasures, so non-zero source radii survive and a zero one
	 * brings back defaults.
	 */
	public void copyFrom(FaceShape2 srcShape){
		this.points.clear();
        for (int i = 0; i<srcShape.points.size(); i++){
        	PointF pf = new PointF(srcShape.points.get(i).x, srcShape.points.get(i).y);
        	this.points.add(pf);
        }
        
        setOffset( (int)srcShape.offsetX, (int)srcShape.offsetY, (int)srcShape.offsetZ);
        setSize(srcShape.imageWidth, srcShape.imageHeight);
        this.leftEyeballRadius = srcShape.leftEyeballRadius;
        this.rightEyeballRadius = srcShape.rightEyeballRadius;
        
        this.computeMeasures();
	}

	/**
	 * Inverse of getEyeballPercent: 55 with eye width 40 gives radius 22. It only acts when 39 or
	 * 40 is selected.
	 */
	public void setEyeballPercent(int value) {
		double per = (double) value / 100.0;
		if (selectedIndex == 39) {
			leftEyeballRadius = (float) (distance(31, 35) * per);
		} else if (selectedIndex == 40) {
			rightEyeballRadius = (float) (distance(41, 45) * per);
		}

		Logger.logFormatted("EyeballRadius : %f,  %f", leftEyeballRadius ,rightEyeballRadius );
	}
	
	/**
	 * Scales about the origin and truncates every coordinate to a whole number, so a factor of 1
	 * still turns 101.7 into 101. Radii follow scaleY only.
	 */
	@Override
	public void scale(float scaleX, float scaleY) {
		for (int i = 0; i < points.size(); i++) {
			points.get(i).x = (int) (points.get(i).x * scaleX);
			points.get(i).y = (int) (points.get(i).y * scaleY);
		}

		leftEyeballRadius *= scaleY;
		rightEyeballRadius *= scaleY;

		computeMeasures();
	}

	/**
	 * Places the selected point at the anchor plus half the delta, so a drag of (20, 10) moves it
	 * (10, 5). The point is changed in place; ids ≤ 0 do nothing, and nothing is recomputed.
	 */
	public void moveSelectedBy(float dx, float dy) {
		if (selectedIndex <= 0)
			return;
		PointF cp = getPoint(selectedIndex);
		cp.x = selectedPoint.x + (dx / 2.0f);
		cp.y = selectedPoint.y + (dy / 2.0f);
	}

	/**
	 * Re-anchors the drag at the selected point's current position, so later moveSelectedBy deltas
	 * start there.
	 */
	public void rememberSelected() {
		if (selectedIndex <= 0)
			return;
		PointF cp = getPoint(selectedIndex);
		selectedPoint.x = cp.x;
		selectedPoint.y = cp.y;
	}

	/**
	 * p_arr is a full interleaved array indexed by id − 1, with x at 2(id − 1). Only the listed
	 * ids are copied, in place, and computeMeasures runs once afterwards.
	 */
	public void setPointsFromArray(float[] p_arr, List<Integer> lstAdjIds) {
		int idx;
		PointF pt;

		for (int i = 0; i < lstAdjIds.size(); i++) {
			idx = lstAdjIds.get(i) - 1;
			pt = getPoint(idx + 1);
			pt.x = p_arr[idx * 2 + 0];
			pt.y = p_arr[idx * 2 + 1];
		}

		computeMeasures();
	}

	/**
	 * Draws the 18 eye points rotated by −angle about eyeCenter, so they appear level rather than
	 * where they are stored, and logs each position before and after.
	 */
	public void drawEyeCenters(Canvas canvas) {
		Paint paint1_fill = new Paint();
		paint1_fill.setStyle(Style.FILL);
		paint1_fill.setColor(Color.WHITE);

		float[] pfArr = new float[EYE_IDS.length * 2];
		Matrix matUse = new Matrix();
		matUse.reset();
		matUse.postRotate((float) -this.angle, this.eyeCenter.x, this.eyeCenter.y);

		for (int i = 0; i < EYE_IDS.length; i++) {
			int idx = EYE_IDS[i];
			pfArr[i * 2 + 0] = getPoint(idx).x;
			pfArr[i * 2 + 1] = getPoint(idx).y;

			Logger.logFormatted("eye_point : %d, xy : [%f/%f]", idx, pfArr[i * 2 + 0],
					pfArr[i * 2 + 1]);
		}

		matUse.mapPoints(pfArr);

		for (int i = 0; i < EYE_IDS.length; i++) {
			canvas.drawCircle(pfArr[i * 2 + 0], pfArr[i * 2 + 1], 3, paint1_fill);
			Logger.logFormatted(" -> mod_point : %f/%f", pfArr[i * 2 + 0],
					pfArr[i * 2 + 1]);
		}

	}

	/**
	 * Draws every point rotated by −angle about noseTip, showing the model upright; stored points
	 * are unchanged.
	 */
	public void drawAllPoints(Canvas canvas) {
		int nPos = this.points.size() * 2;

		float[] vFloats = new float[nPos];
		PointF pf;

		Matrix matUse = new Matrix();
		matUse.reset();
		matUse.postRotate((float) -this.angle, this.noseTip.x, this.noseTip.y);

		for (int i = 0; i < this.points.size(); i++) {
			pf = getPoint(i + 1);

			vFloats[i * 2 + 0] = pf.x;
			vFloats[i * 2 + 1] = pf.y;
		}

		matUse.mapPoints(vFloats);

		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);

		for (int i = 0; i < vFloats.length / 2; i++) {
			canvas.drawCircle(vFloats[i * 2 + 0], vFloats[i * 2 + 1], 2, paint);
		}
	}
	    
	   /**
	    * Logs (fSrcHeight − y) / height for the two ids; it only reads matchArray.
	    */
	   protected void logSlope(float[] matchArray, float fSrcHeight, int src_index1,int src_index2, int base_idx,float height ){
	    	float fVal1 = fSrcHeight - matchArray[2*(src_index1-base_idx)+1];
	       	float fVal2 = fSrcHeight - matchArray[2*(src_index2-base_idx)+1];
	       	
	       	fVal1 = fVal1/height;
	       	fVal2 = fVal2/height;
	      
	       	Logger.logFormatted("%d: %f, %d: %f",src_index1, fVal1, src_index2, fVal2);
	       	
	    }


	/**
	 * Red cross with arms reaching 3 px each side of the point.
	 */
	private void drawCross(Canvas canvas, PointF selectedPoint) {
		Paint crossPaint = new Paint();
		crossPaint.setStyle(Style.FILL);
		crossPaint.setColor(Color.RED);
		crossPaint.setStrokeWidth(1.3f);
		crossPaint.setAntiAlias(true);
		float x = selectedPoint.x;
		float y = selectedPoint.y;
		canvas.drawLine(x - 3, y, x + 3, y, crossPaint);
		canvas.drawLine(x, y - 3, x, y + 3, crossPaint);
	}

	/**
	 * Unlike drawFaceParts, draws dots only on the listed ids, skipping ids past the point count
	 * and the selected id, in the same ring, fill and grey-dot styles.
	 */
	private void drawPointDots(Canvas canvas, int[] static_ids,int selected) {
		Paint paint1_fill = new Paint();
		paint1_fill.setStyle(Style.FILL);
		paint1_fill.setColor(Color.WHITE);
		
		Paint paint2 = new Paint();
		paint2.setStyle(Style.STROKE);
		paint2.setColor(Color.BLACK);
		
		Paint paint3 = new Paint();
		paint3.setStyle(Style.FILL);
		paint3.setColor(Color.LTGRAY);
		
		for (int i = 0; i < static_ids.length; i++) {
			int index = static_ids[i] - 1 ;

			if (index >= points.size()) {
				continue;
			}
			
			if(index+1 == selected){
				continue;
			}
			
			PointF pointF = getPoint(index + 1);
			if (POINT_IS_CONTROL_FLAGS[index] == 0) {
				canvas.drawCircle(pointF.x, pointF.y, 3, paint2);
				canvas.drawCircle(pointF.x, pointF.y, 2, paint1_fill);
			} else {
				canvas.drawCircle(pointF.x, pointF.y, 1, paint3);
			}
		}

	}

/**
 * Has an empty body and draws nothing.
 */
public void drawOverlay(Canvas canvas){
	
}

}
