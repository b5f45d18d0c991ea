/*
 * Shows a source bitmap and maps a fixed set of face points onto it in two modes. In edit mode,
 * one-finger drags translate imageMatrix and two-finger gestures scale and rotate it, each move
 * rebuilt from the startMatrix snapshot. guideMatrix keeps the fitted layout, so the guide overlay
 * stays still while the image moves. updateMappedFaceInfo sends the guide-space points through
 * guideMatrix and the inverse of imageMatrix into mappedFaceInfo, and startRender wraps that in a
 * FaceShapeAdjuster and switches to render mode, where taps are resolved to point indices.
 * onLayout (edit mode) and setImageBitmap must both have run before fitImageToView changes
 * anything; onDraw and the touch handlers share imageMatrix under one lock.
 */
package com.evmelio.face.mixo.facepoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvitia.base.faceinfo.FaceShape;
import com.velvitia.base.faceinfo.FaceShape2;
import com.velvitia.base.util.DisplayUtil;
import com.velvitia.base.util.Logger;
import com.evmelio.face.mixo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a source image with face points. Edit mode pans, zooms and rotates the image under a fixed
 * guide overlay, and updateMappedFaceInfo maps the guide's points into image coordinates. Render
 * mode draws face parts from mappedFaceInfo and reports tapped points through hitCallback.
 */
public class FacePointView extends View {
	/**
	 * STATE_DRAG and STATE_ZOOM are used both as touchMode values and as touchState values;
	 * STATE_TAP only marks touchState while a touch has not yet moved more than 10 px.
	 */
	static final int STATE_DRAG = 1;
	static final int STATE_ZOOM = 2;
	static final int STATE_TAP = 10;
	static final int LEVEL_0 = 0;
	static final int LEVEL_1 = 1;
	static final int LEVEL_2 = 2;
	static final int LEVEL_3 = 3;
	static final int LEVEL_4 = 4;
	static final int LEVEL_5 = 5;
	/**
	 * viewMode picks both the drawing path in onDraw and the touch handler in onTouchEvent.
	 */
	public static final int MODE_EDIT = 0;
	public static final int MODE_RENDER = 1;
	static final int DEFAULT_INDEX = 0;

	String label;

	/**
	 * 0 means idle; ACTION_MOVE pans for STATE_DRAG, zooms for STATE_ZOOM and leaves imageMatrix
	 * alone for 0.
	 */
	int touchMode = 0;

	/**
	 * Eye and mouth handle bitmaps are decoded from resources, while brow and nose bitmaps are
	 * drawn from point lines in setFaceInfo_before; each is only rebuilt when it is null or
	 * recycled.
	 */
	Bitmap eyeBitmap = null;
	Bitmap mouthBitmap = null;
	Bitmap browBitmap = null;
	Bitmap noseBitmap = null;
	Bitmap faceBitmap = null;

	/**
	 * originalFaceInfo stays as given, and alignHandles rebuilds editedFaceInfo from it on every
	 * call, so edits do not compound.
	 */
	FaceShape originalFaceInfo = new FaceShape();
	public FaceShape editedFaceInfo = new FaceShape();
	/**
	 * Starts as the face info's angle and is replaced by alignHandles with the eye-line angle in
	 * degrees.
	 */
	float faceAngle = 0.0f;

	/**
	 * Handle indices are 0 left eye, 1 right eye, 2 nose, 3 mouth and 4 brow; findHandle looks
	 * them up by that index, not by list position.
	 */
	List<FacePointHandle> handles = new ArrayList<FacePointView.FacePointHandle>();
	FacePointHandle selectedHandle = null;

	// ↓for render layout
	int viewLeft = -1;
	/**
	 * The four layout bounds stay at -1 until onLayout runs in edit mode, and fitImageToView
	 * returns early while any of them is negative.
	 */
	int viewRight = -1;
	int viewTop = -1;
	int viewBottom = -1;
	Bitmap sourceBitmap = null;
	/**
	 * Inverse of the fitted edit-mode imageMatrix, set in fitImageToView; it maps view touches
	 * into image coordinates for handle hit tests and drags.
	 */
	Matrix hitMatrix = new Matrix();
	// ↑

	int viewMode = MODE_EDIT;

	/**
	 * Created by startRender; render-mode drawing, tap lookup, pan and resetFaceRender all call
	 * into it.
	 */
	public FaceShapeAdjuster renderer = null;

	// matrix
	Matrix imageMatrix = new Matrix();
	/**
	 * Gesture-start copy of imageMatrix; every move rebuilds imageMatrix from it plus the total
	 * gesture delta, so rounding does not build up across events.
	 */
	Matrix startMatrix = new Matrix();
	PointF touchDownPoint = new PointF();
	PointF pivotPoint = new PointF();
	/**
	 * Finger span at the second pointer down; zoom scale is current span divided by this.
	 */
	float baseSpan = 1.0f;
	/**
	 * -1 means no point is selected; it is passed to drawFaceParts and compared against each tap
	 * result.
	 */
	int selectedIndex = -1;
	Matrix inverseImageMatrix = new Matrix();
	// touch state
	int touchState = 0;

	public FacePointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FacePointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FacePointView(Context context) {
		super(context);
	}

	/**
	 * Called only when a tap resolves to a different index than the one already selected.
	 */
	FacePointHitListener hitCallback = null;
	public void setCallbackFacePointHit(FacePointHitListener hitCallback) {
		this.hitCallback = hitCallback;
	}

	/**
	 * Decoded in setFaceInfoCompact; until then drawGuide draws nothing, not even the source
	 * image.
	 */
	Bitmap guideBitmap = null;

	/**
	 * A draggable marker whose center is kept in image coordinates, with its bitmap as both the
	 * drawn icon and the hit area.
	 */
	public static class FacePointHandle {
		public int index;
		public float centerX;
		public float centerY;
		public Bitmap bitmap;

		// for editing
		public PointF touchPoint = new PointF();
		public PointF basePoint = new PointF();

		/**
		 * Draws the bitmap centered on the handle and rotated about that center; a handle without
		 * a bitmap draws nothing.
		 */
		public void draw(Canvas canvas, float rotationAngle) {
			if (bitmap == null) {
				return;
			}

			// Width and height are halved with integer division, so a 41 px wide bitmap starts 20
			// px left of centerX.
			float drawLeft = centerX - (bitmap.getWidth() / 2);
			float drawTop = centerY - (bitmap.getHeight() / 2);

			canvas.save();
			canvas.rotate(rotationAngle, centerX, centerY);
			canvas.drawBitmap(bitmap, drawLeft, drawTop, null);
			canvas.restore();
		}

		public PointF getPosition() {
			return new PointF(centerX, centerY);
		}

		/**
		 * 핸들 히트 테스트(컨트롤 좌표 호환)
		 */
		public boolean hitTest(float x, float y, Matrix mat) {
			// Maps the view-space touch through mat into image space and tests it against a
			// bitmap-sized box around the center; e.g. center (100,100) with a 40x30 bitmap hits
			// inside (80,85)-(120,115). The bitmap must be set, since its size is read.
			float[] pv = { x, y };
			mat.mapPoints(pv);
			{
				Rect hitRect = new Rect((int) (centerX - bitmap.getWidth() / 2),
						(int) (centerY - bitmap.getHeight() / 2),
						(int) (centerX + bitmap.getWidth() / 2),
						(int) (centerY + bitmap.getHeight() / 2));

				return hitRect.contains((int) pv[0], (int) pv[1]);
			}
		}

		/**
		 * Copies the target's coordinates into centerX and centerY rather than keeping the PointF.
		 */
		public void setup(Bitmap bmp, PointF tg, int idx) {
			index = idx;
			centerX = tg.x;
			centerY = tg.y;
			bitmap = bmp;
		}

		// for editing
		public void storeBase() {
			basePoint.set(centerX, centerY);
		}

		// for editing
		public void startDrag(float touchX, float touchY) {
			// touchPoint keeps the raw view-space touch; dragTo maps it through the matrix on each
			// move.
			touchPoint.set(touchX, touchY);
			basePoint.set(centerX, centerY);
		}

		/**
		 * 드래그동작(UI좌표 호환)
		 */
		public void dragTo(float touchX, float touchY, Matrix mat) {
			// Maps the start touch and current touch through mat and adds their image-space
			// difference to basePoint; with a matrix scaling by 0.5, a 40 px move right gives ox -
			// pv[0] = -20, so centerX = base + 20.
			float[] pv = new float[2];
			pv[0] = touchPoint.x;
			pv[1] = touchPoint.y;
			mat.mapPoints(pv);
			float ox = pv[0];
			float oy = pv[1];

			pv[0] = touchX;
			pv[1] = touchY;
			mat.mapPoints(pv);
			float di_x = (ox - pv[0]);
			float di_y = (oy - pv[1]);

			centerX = basePoint.x - di_x;
			centerY = basePoint.y - di_y;
		}
	}

	/**
	 * Rebuilds editedFaceInfo from the current handle positions before clearing the selection, so
	 * the last drag is applied.
	 */
	private void resetSelection() {
		alignHandles();
		selectedHandle = null;
		this.invalidate();
	}

	/**
	 * Euclidean distance; the touch handlers compare it with 10 px to tell a tap from a drag.
	 */
	private float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
	}

	private double pointDistance(Point pos1, Point pos2) {
		return Math.sqrt(Math.pow((pos1.x - pos2.x), 2) + Math.pow((pos1.y - pos2.y), 2));
	}

	private double pointFDistance(PointF pos1, PointF pos2) {
		return Math.sqrt(Math.pow((pos1.x - pos2.x), 2) + Math.pow((pos1.y - pos2.y), 2));
	}

	/**
	 * 루페를 그린다
	 */
	private void drawLoupe(Canvas canvas, float srcX, float srcY) {
		// Magnifies a loupeSize square of sourceBitmap around (srcX, srcY), given in bitmap
		// pixels, to twice its size and draws it above the point with a frame and crosshair.
		if (sourceBitmap == null) {
			return;
		}
		int loupeSize = DisplayUtil.dpToPx(getContext(), 40);
		float axisX = srcX;
		float axisY = srcY;
		{
			// Shifts the crop center so the square stays at least one pixel inside each edge; with
			// loupeSize 80 and srcX 10, axisX becomes 41 and the crop starts at x = 1.
			float edge = (loupeSize / 2.0f);
			if (axisX - edge <= 0) {
				axisX = edge + 1;
			}
			if (axisX + edge >= sourceBitmap.getWidth()) {
				axisX = (sourceBitmap.getWidth() - edge) - 1;
			}

			if (axisY - edge <= 0) {
				axisY = edge + 1;
			}
			if (axisY + edge >= sourceBitmap.getHeight()) {
				axisY = (sourceBitmap.getHeight() - edge) - 1;
			}
		}

		// The clamping keeps this crop inside sourceBitmap only when the bitmap is larger than
		// loupeSize in both directions.
		Bitmap cropBitmap = Bitmap.createBitmap(sourceBitmap, (int) (axisX - (loupeSize / 2)), (int) (axisY - (loupeSize / 2)), loupeSize, loupeSize);
		int loupePixel = loupeSize * 2;
		Bitmap loupeBitmap = Bitmap.createScaledBitmap(cropBitmap, loupePixel, loupePixel, true);
		cropBitmap.recycle();
		RectF loupeDrawRect = new RectF();
		{
			loupeDrawRect.left = axisX - (loupeBitmap.getWidth() / 2);
			// Top is set 1.2 loupe heights above the point, so the loupe's bottom edge ends 0.2 of
			// its height above it.
			loupeDrawRect.top = axisY - (loupeBitmap.getHeight() * 1.2f);
			loupeDrawRect.right = loupeDrawRect.left + loupeBitmap.getWidth();
			loupeDrawRect.bottom = loupeDrawRect.top + loupeBitmap.getHeight();
		}
		canvas.drawBitmap(loupeBitmap, loupeDrawRect.left, loupeDrawRect.top, null);

		loupeBitmap.recycle();

		Paint frmPaint = new Paint();
		frmPaint.setStyle(Paint.Style.STROKE);
		frmPaint.setStrokeWidth(2);
		frmPaint.setAntiAlias(true);
		frmPaint.setColor(Color.WHITE);
		frmPaint.setAlpha(180);
		{
			// The crosshair arms reach 10% of the loupe's width and height on each side of its
			// center.
			canvas.drawRect(loupeDrawRect, frmPaint);

			// draw center point
			canvas.drawLine(loupeDrawRect.centerX() - (loupeDrawRect.width() * 0.1f),
					loupeDrawRect.centerY(), loupeDrawRect.centerX()
							+ (loupeDrawRect.width() * 0.1f),
					loupeDrawRect.centerY(), frmPaint);

			canvas.drawLine(loupeDrawRect.centerX(),
					loupeDrawRect.centerY() - (loupeDrawRect.height() * 0.1f),
					loupeDrawRect.centerX(),
					loupeDrawRect.centerY() + (loupeDrawRect.height() * 0.1f),
					frmPaint);
		}
	}

	/**
	 * Returns the direction of pos1 - pos2 in degrees, from -180 to 180; with y growing downward,
	 * pos1 (0,10) and pos2 (0,0) give 90.
	 */
	private double angleBetween(PointF pos1, PointF pos2) {
		double dx = pos1.x - pos2.x;
		double dy = pos1.y - pos2.y;

		return Math.atan2(dy, dx) * 180.0d / Math.PI;
	}

	/**
	 * 두 점사이의 중점을 얻는다
	 */
	private PointF midpoint(PointF pos1, PointF pos2) {
		return new PointF((pos1.x + pos2.x) / 2, (pos1.y + pos2.y) / 2);
	}

	/**
	 * 두 점사이의 벡터를 얻는다.
	 */
	private PointF vectorBetween(PointF pos1, PointF pos2) {
		// Returns pos2 - pos1, the offset from the first point to the second.
		return new PointF(pos2.x - pos1.x, pos2.y - pos1.y);
	}

	// matrix of the face guide overlay
	Matrix guideMatrix = new Matrix();

	/**
	 * Draws the source through imageMatrix and then the guide through guideMatrix, so the guide
	 * lies on top.
	 */
	private void drawGuide(Canvas canvas) {
		if (guideBitmap == null || guideBitmap.isRecycled()) {
			return;
		}

		{
			// Each save and restoreToCount pair keeps one matrix from leaking into the next
			// drawing step.
			int saveCnt = canvas.save();
			canvas.concat(imageMatrix);
			canvas.drawBitmap(sourceBitmap, 0, 0, null);
			canvas.restoreToCount(saveCnt);
		}

		{
			int saveCnt = canvas.save();
			canvas.concat(guideMatrix);
			canvas.drawBitmap(guideBitmap, 0, 0, null);
			canvas.restoreToCount(saveCnt);
		}

	}

	/**
	 * Face parts are drawn inside the same imageMatrix transform as the source, so their
	 * image-space points line up with its pixels; renderer must exist, which startRender ensures
	 * when it sets this mode.
	 */
	private void drawFaceRender(Canvas canvas) {

		{
			int saveCnt = canvas.save();
			canvas.concat(this.imageMatrix);
			canvas.drawBitmap(sourceBitmap, 0, 0, null);
			this.renderer.drawFaceParts(canvas, selectedIndex, FaceShape2.FULL_FEATURE_IDS, true, false, true, true, true);
			canvas.restoreToCount(saveCnt);
		}
	}

	/**
	 * Gives the direction from pointer 1 to pointer 0 in 0..360 degrees, counter-clockwise on
	 * screen; acos yields 0..180 and the -dy test picks the half. dx = 0, dy = -50, span 50 gives
	 * 90; dy = 50 gives 270. The span passed in must match the current pointers so dx/span stays
	 * within -1..1.
	 */
	protected float touchAngle(MotionEvent event, float baseSpan) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);

		float alpha = (float) Math.acos(dx / baseSpan);


		if(-dy > 0) {
			return (float) Math.toDegrees(alpha);
		} else {
			return (float)Math.toDegrees(Math.PI * 2 - alpha);
		}
	}

	private boolean handleEditTouch(MotionEvent event) {
		int action = event.getAction();
		// Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
		// any pointer.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchMode = STATE_DRAG;
			startMatrix.set(imageMatrix);
			touchDownPoint.set(event.getX(), event.getY());
			touchState = STATE_TAP;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:	// ACTION_POINTER_DOWN(first down)
			baseSpan = touchSpan(event);
			// Zoom starts only if the fingers are more than 10 px apart, since the scale divides
			// by this span; touchState still turns to STATE_ZOOM either way, which ends any tap.
			if (baseSpan > 10) {
				if (touchMode != STATE_ZOOM) {
					startMatrix.set(imageMatrix);
					setMidpoint(pivotPoint, event);
					touchMode = STATE_ZOOM;

					startAngle = touchAngle(event, touchSpan(event));
					Logger.logVerbose("Zoom angle : " + startAngle);
				}
			}
			touchState = STATE_ZOOM;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == STATE_DRAG) {
				synchronized (imageMatrix) {
					// Pan is the total offset from the down point applied to the snapshot, not an
					// increment on the last position.
					imageMatrix.set(startMatrix);
					imageMatrix.postTranslate(event.getX() - touchDownPoint.x, event.getY() - touchDownPoint.y);
				}
			} else if (touchMode == STATE_ZOOM) {
				float span = touchSpan(event);
				if (span > 1) {
					// baseSpan 100 and span 150 give scale 1.5 about the finger midpoint captured
					// at gesture start.
					float scale = (span / this.baseSpan);

					synchronized (imageMatrix) {
						imageMatrix.set(startMatrix);
						imageMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);

						// rotate implements
						float angle = touchAngle(event, span);
						// touchAngle grows counter-clockwise while postRotate turns clockwise for
						// positive degrees, so subtracting makes the image follow the fingers:
						// start 30 and now 40 gives -10, a 10° counter-clockwise turn.
						float mod_angle = startAngle - angle;

						Logger.logVerbose("ACTION_MOVE : mod_angle : " + mod_angle);

						imageMatrix.postRotate(mod_angle, pivotPoint.x, pivotPoint.y);
					}
				}
			}
			// A touch stays a tap until it moves more than 10 px from the down point.
			if (touchState == STATE_TAP) {
				float offset = 10;
				float dist = distance(touchDownPoint.x, touchDownPoint.y, event.getX(), event.getY());
				if (dist > offset) {
					touchState = STATE_DRAG;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:	// ACTION_POINTER_UP(last up)
			// Lifting any finger ends the gesture; the finger still down does nothing until a new
			// ACTION_DOWN.
			touchMode = 0;
			touchState = 0;
			break;
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			touchState = 0;
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Hit tests handles in list order and selects the first hit, then drags it in image space via
	 * hitMatrix; lifting or adding a finger realigns the face info and drops the selection.
	 */
	private boolean handleHandleTouch(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			for (int imp = 0; imp < handles.size(); imp++) {
				if (handles.get(imp).hitTest((int) event.getX(), (int) event.getY(), this.hitMatrix)) {
					selectedHandle = handles.get(imp);
					selectedHandle.startDrag(event.getX(), event.getY());
					this.invalidate();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			resetSelection();
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectedHandle != null) {
				selectedHandle.dragTo(event.getX(), event.getY(), this.hitMatrix);
				this.invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			resetSelection();
			break;
		case MotionEvent.ACTION_UP:
			resetSelection();
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Same pan and pinch as edit mode but without rotation; an ACTION_UP that is still a tap is
	 * mapped into image space and resolved to a face point.
	 */
	private boolean handleRenderTouch(MotionEvent event) {
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchMode = STATE_DRAG;
			startMatrix.set(imageMatrix);
			touchDownPoint.set(event.getX(), event.getY());

			touchState = STATE_TAP;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:	// for zoom
			baseSpan = touchSpan(event);
			if (baseSpan > 10) {
				if (touchMode != STATE_ZOOM) {
					startMatrix.set(imageMatrix);
					setMidpoint(pivotPoint, event);
					touchMode = STATE_ZOOM;
				}
			}
			touchState = STATE_ZOOM;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			touchState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == STATE_DRAG) {
				synchronized (imageMatrix) {
					imageMatrix.set(startMatrix);
					imageMatrix.postTranslate(event.getX() - touchDownPoint.x, event.getY() - touchDownPoint.y);
				}
			} else if (touchMode == STATE_ZOOM) {
				float dist = touchSpan(event);
				if (dist > 1) {
					float scale = (dist / baseSpan);
					synchronized (imageMatrix) {
						imageMatrix.set(startMatrix);
						imageMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
					}
				}
			}
			if (touchState == STATE_TAP) {
				float offset = 10;
				float dist = distance(touchDownPoint.x, touchDownPoint.y, event.getX(), event.getY());
				if (dist > offset) {
					touchState = STATE_DRAG;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			if (touchState == STATE_TAP) {
				// Render mode only translates and scales imageMatrix, so values[0] and values[4]
				// are the x and y zoom factors; their mean is passed to findPointIn.
				float[] values = new float[9];
				imageMatrix.getValues(values);

				imageMatrix.invert(inverseImageMatrix);

				// find the touched face point
				{
					// The inverse matrix turns the view-space tap into source-bitmap coordinates,
					// the space the renderer's points are in.
					float[] modPos = { event.getX(), event.getY() };
					inverseImageMatrix.mapPoints(modPos);

					float scale_x = values[0];
					float scale_y = values[4];
					float avg_scale = (scale_x + scale_y) / 2.0f;

					int foundIndex = renderer.findPointIn(getContext(), modPos[0], modPos[1], avg_scale, FaceShape2.FULL_FEATURE_IDS);
					// The callback fires only on a change, but selectedIndex takes the new result
					// every time.
					if (foundIndex != selectedIndex) {
						if(hitCallback != null) {
							hitCallback.onFacePointHit(foundIndex);
						}
						this.invalidate();
					}
					selectedIndex = foundIndex;
				}
			}
			touchState = 0;
			break;
		}
		this.invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Shares the imageMatrix lock with the move handlers, so a frame never uses a half-rebuilt
		// matrix.
		synchronized (imageMatrix) {
			switch(viewMode) {
				case MODE_EDIT:
					drawGuide(canvas);
					break;
				case MODE_RENDER:
					drawFaceRender(canvas);
					break;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Bounds are only recorded in edit mode; fitImageToView uses right - left and bottom - top
		// as the view size.
		if (viewMode == MODE_EDIT) {
			viewLeft = left;
			viewTop = top;
			viewRight = right;
			viewBottom = bottom;
			fitImageToView();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (viewMode) {
		case MODE_EDIT:
			return handleEditTouch(event);
		case MODE_RENDER:
			return handleRenderTouch(event);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Copies faceInfo into both the original and edited shapes, builds any missing handle bitmaps,
	 * then recreates the five handles at their part positions.
	 */
	public void setFaceInfo_before(FaceShape faceInfo) {
		this.originalFaceInfo.copyFrom(faceInfo);
		this.editedFaceInfo.copyFrom(faceInfo);
		{
			faceAngle = (float) editedFaceInfo.angle;
		}

		// White 3 px rounded stroke used to draw the brow and nose lines into their handle
		// bitmaps.
		Paint brushPaint = new Paint();
		brushPaint.setStrokeWidth(3);
		brushPaint.setColor(Color.WHITE);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setPathEffect(new CornerPathEffect(10));
		brushPaint.setAntiAlias(true);

		if (this.eyeBitmap == null || this.eyeBitmap.isRecycled()) {
			this.eyeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_fp_eye);
		}
		if (this.mouthBitmap == null || this.mouthBitmap.isRecycled()) {
			this.mouthBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_fp_mouth);
		}
		if (this.browBitmap == null || this.browBitmap.isRecycled()) {

			int MIN_SIZE = DisplayUtil.dpToPx(getContext(), 40);
			// The next two lines add left to right and top to bottom, so the rectangle's width and
			// height become the values getBounds left in right and bottom.
			Rect bounds = faceInfo.getBounds(6, 8);

			// fix the size
			bounds.right = bounds.left + bounds.right;
			bounds.bottom = bounds.top + bounds.bottom;

			int bmpWidth = bounds.width();
			int bmpHeight = bounds.height();
			// Only the height has a 40 dp minimum; the width is kept as is.
			if (bmpHeight < MIN_SIZE) {
				bmpHeight = MIN_SIZE;
			}
			// fix the size
			bounds.top = bounds.centerY() - (bmpHeight / 2);
			bounds.bottom = bounds.top + bmpHeight;

			this.browBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
			Canvas brushCanvas = new Canvas(this.browBitmap);

			// draw the brow line
			Path linePath = new Path();
			// Points are shifted by the box's left and top so the line is drawn in bitmap-local
			// coordinates.
			PointF ptBrow0 = faceInfo.getPoint(6);
			linePath.moveTo(ptBrow0.x - bounds.left, ptBrow0.y - bounds.top);
			{
				PointF ptBrow1 = faceInfo.getPoint(7);
				linePath.lineTo(ptBrow1.x - bounds.left, ptBrow1.y - bounds.top);
			}
			{
				PointF ptBrow2 = faceInfo.getPoint(8);
				linePath.lineTo(ptBrow2.x - bounds.left, ptBrow2.y - bounds.top);
			}
			brushCanvas.drawPath(linePath, brushPaint);
		}

		if (this.noseBitmap == null || this.noseBitmap.isRecycled()) {
			int MIN_SIZE = DisplayUtil.dpToPx(getContext(), 40);
			Rect bounds = faceInfo.getBounds(55, 59);

			// fix the size
			bounds.right = bounds.left + bounds.right;
			bounds.bottom = bounds.top + bounds.bottom;

			int bmpWidth = bounds.width();
			int bmpHeight = bounds.height();
			if (bmpHeight < MIN_SIZE) {
				bmpHeight = MIN_SIZE;
			}

			// fix the size
			bounds.top = bounds.centerY() - (bmpHeight / 2);
			bounds.bottom = bounds.top + bmpHeight;

			this.noseBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
			Canvas brushCanvas = new Canvas(this.noseBitmap);

			Path linePath2 = new Path();
			PointF ptNose0 = faceInfo.getPoint(55);
			linePath2.moveTo(ptNose0.x - bounds.left, ptNose0.y - bounds.top);

			// The nose line runs through points 55 to 59 in order.
			for (int imp = 56; imp <= 59; imp++) {
				PointF ptNose = faceInfo.getPoint(imp);
				linePath2.lineTo(ptNose.x - bounds.left, ptNose.y - bounds.top);
			}
			brushCanvas.drawPath(linePath2, brushPaint);
		}

		// 레이아웃
		// LEFT EYE
		this.handles.clear();

		// Each handle gets a fixed index that alignHandles and findHandle rely on; the mouth
		// handle sits at the midpoint of points 63 and 75 and the nose handle at the face center.
		FacePointHandle leftEyeHandle = new FacePointHandle();
		leftEyeHandle.setup(this.eyeBitmap, faceInfo.leftEye, 0);
		handles.add(leftEyeHandle);

		FacePointHandle rightEyeHandle = new FacePointHandle();
		rightEyeHandle.setup(this.eyeBitmap, faceInfo.rightEye, 1);
		handles.add(rightEyeHandle);

		FacePointHandle mouthHandle = new FacePointHandle();
		mouthHandle.setup(this.mouthBitmap, faceInfo.midpoint(63, 75), 3);
		handles.add(mouthHandle);

		FacePointHandle browHandle = new FacePointHandle();
		browHandle.setup(this.browBitmap, faceInfo.getPoint(7), 4);
		handles.add(browHandle);

		FacePointHandle noseHandle = new FacePointHandle();
		noseHandle.setup(this.noseBitmap, faceInfo.getCenter(), 2);
		handles.add(noseHandle);
	}

	/**
	 * Fits at once if layout bounds are already known; otherwise onLayout fits later.
	 */
	public void setImageBitmap(Bitmap srcBitmap) {
		this.sourceBitmap = srcBitmap;
		fitImageToView();
	}

	/**
	 * Maps both ends of the offset through the inverse matrix and subtracts, which removes
	 * translation; at zoom 2, modX 10 becomes dx 5 in image units.
	 */
	public void pan(float modX, float modY) {

		imageMatrix.invert(inverseImageMatrix);	// apply inverted matrix

		float[] modPos = { 0, 0, modX, modY };
		inverseImageMatrix.mapPoints(modPos);
		float dx = modPos[2] - modPos[0];
		float dy = modPos[3] - modPos[1];

		renderer.moveSelectedBy(dx, dy);
		renderer.updateByGroup();
		this.invalidate();
	}

	public void resetFaceRender() {
		renderer.rememberSelected();
	}

	/**
	 * Rebuilds editedFaceInfo from originalFaceInfo using the handle positions: scale, re-center
	 * on the eyes, move each part to its handle, then rotate parts and brow.
	 */
	public void alignHandles() {
		if (handles == null || handles.size() == 0) {
			return ;
		}

		FacePointHandle leftHandle = this.findHandle(0);
		FacePointHandle rightHandle = this.findHandle(1);
		FacePointHandle mouthHandle = this.findHandle(3);
		FacePointHandle browHandle = this.findHandle(4);
		FacePointHandle noseHandle = this.findHandle(2);
		// Returns without changes unless the left eye, right eye, mouth and brow handles all
		// exist.
		if (leftHandle == null || rightHandle == null || mouthHandle == null || browHandle == null) {
			return;
		}

		// rebuild the edited face info from the original one and the current handle positions
		{
			// x is scaled by the eye-distance ratio and y by the eye-to-brow ratio; an original
			// eye distance of 100 with handles 120 apart gives x scale 1.2.
			double origin_eye_dist = originalFaceInfo.distance(39, 40);
			double origin_brow_dist = pointFDistance(originalFaceInfo.midpoint(39, 40), originalFaceInfo.getPoint(7));

			double eyeDist = pointFDistance(leftHandle.getPosition(), rightHandle.getPosition());
			double browDist = pointFDistance(this.midpoint(leftHandle.getPosition(), rightHandle.getPosition()), browHandle.getPosition());

			editedFaceInfo.copyFrom(originalFaceInfo);

			// scale and sync the bounds
			editedFaceInfo.scale((float) (eyeDist / origin_eye_dist), (float) (browDist / origin_brow_dist));

			// sync the eye center
			{
				PointF ptEyeCenter = new PointF(editedFaceInfo.midpoint(39, 40).x,
						editedFaceInfo.midpoint(39, 40).y);

				PointF ptEyeCenter2 = this.midpoint(leftHandle.getPosition(), rightHandle.getPosition());
				// Shifts the whole shape by the difference between the scaled eye midpoint and the
				// handle midpoint.
				editedFaceInfo.translate(new PointF(ptEyeCenter.x - ptEyeCenter2.x, ptEyeCenter.y - ptEyeCenter2.y));
			}

			// translate eyes
			editedFaceInfo.translateRange(vectorBetween(leftHandle.getPosition(), editedFaceInfo.leftEye), 17, 22);
			editedFaceInfo.translateRange(vectorBetween(leftHandle.getPosition(), editedFaceInfo.leftEye), 30, 39);
			editedFaceInfo.translateRange(vectorBetween(rightHandle.getPosition(), editedFaceInfo.rightEye), 23, 29);
			editedFaceInfo.translateRange(vectorBetween(rightHandle.getPosition(), editedFaceInfo.rightEye), 40, 48);

			// translate nose
			editedFaceInfo.translateRange(vectorBetween(noseHandle.getPosition(), editedFaceInfo.getCenter()), 49, 59);

			// translate mouth
			editedFaceInfo.translateRange(vectorBetween(mouthHandle.getPosition(), editedFaceInfo.midpoint(63, 75)), 60, 77);

			// rotate face
			double eyeAngle = angleBetween(rightHandle.getPosition(), leftHandle.getPosition());
			faceAngle = (float) eyeAngle;

			// rotate identity points with eyes, nose and mouth
			editedFaceInfo.rotatePoints(editedFaceInfo.leftEye, faceAngle, 17, 22);
			editedFaceInfo.rotatePoints(editedFaceInfo.leftEye, faceAngle, 30, 39);
			editedFaceInfo.rotatePoints(editedFaceInfo.rightEye, faceAngle, 23, 29);
			editedFaceInfo.rotatePoints(editedFaceInfo.rightEye, faceAngle, 40, 48);
			editedFaceInfo.rotatePoints(editedFaceInfo.getPoint(53), faceAngle, 49, 59);
			editedFaceInfo.rotatePoints(editedFaceInfo.midpoint(63, 75), faceAngle, 60, 77);

			// rotate brow
			{
				float browAngle = (float) angleBetween(browHandle.getPosition(), midpoint(leftHandle.getPosition(), rightHandle.getPosition()));
				// The brow angle is measured from the eye midpoint to the brow handle and shifted
				// by 90 degrees, so a handle straight above gives 0. Brow points 1–16 then turn
				// about point 53.
				browAngle = browAngle + 90;
				editedFaceInfo.rotatePoints(editedFaceInfo.getPoint(53), browAngle, 1, 16);
			}
		}
	}

	public void startRender() {
		// mappedFaceInfo is set only by setFaceInfoCompact, so that must run before this.
		this.renderer = new FaceShapeAdjuster(mappedFaceInfo);
		// The mode is switched before fitting, so fitImageToView takes the render branch and
		// leaves hitMatrix and guideMatrix as they were.
		this.viewMode = MODE_RENDER;

		fitImageToView();
		this.invalidate();
	}

	/**
	 * touchAngle at the start of a two-finger gesture in edit mode, in degrees.
	 */
	float startAngle = 0;

	/**
	 * Pivot for scale and rotation: the midpoint of the first two pointers.
	 */
	protected void setMidpoint(PointF dst, MotionEvent event) {
		dst.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}

	protected float touchSpan(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Translates so the bitmap center is at the view center, then scales about that center by the
	 * smaller size ratio; a 2160x2880 bitmap in a 1080x1920 view gets min(0.5, 0.667) = 0.5 and
	 * shows as 1080x1440.
	 */
	private void fitImageToView() {
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return;
		}
		if ((viewLeft < 0 || viewTop < 0 || viewRight < 0 || viewBottom < 0)) {
			return;
		}

		// fit image for render
		float realWidth = viewRight - viewLeft;
		float realHeight = viewBottom - viewTop;
		float imageScale = Math.min((realWidth / sourceBitmap.getWidth()), (realHeight / sourceBitmap.getHeight()));
		switch (viewMode) {
		case FacePointView.MODE_RENDER:
			imageMatrix.reset();
			imageMatrix.postTranslate((realWidth / 2.0f) - (this.sourceBitmap.getWidth() / 2.0f),
					(realHeight / 2.0f) - (this.sourceBitmap.getHeight() / 2.0f));
			imageMatrix.postScale(imageScale, imageScale, (realWidth / 2.0f), (realHeight / 2.0f));

			startMatrix.set(imageMatrix);
			break;
		case FacePointView.MODE_EDIT:
			imageMatrix.reset();
			imageMatrix.postTranslate((realWidth / 2.0f) - (this.sourceBitmap.getWidth() / 2.0f),
					(realHeight / 2.0f) - (this.sourceBitmap.getHeight() / 2.0f));
			imageMatrix.postScale(imageScale,
					imageScale, (realWidth / 2.0f), (realHeight / 2.0f));

			// Cached inverse for handle hit tests, valid only for this fitted matrix.
			imageMatrix.invert(hitMatrix);	// cache matrix

			startMatrix.set(imageMatrix);

			// setup matrix for assistant
			guideMatrix.set(imageMatrix);
			break;
		}
	}

	// fits the edited face info to the source image size
	public void syncInfoToImage() {
		// sourceBitmap must be set, as its size gives the clamping bounds.
		editedFaceInfo.clampToBounds(sourceBitmap.getWidth(), sourceBitmap.getHeight());
	}

	/**
	 * Returns the first handle whose index matches, or null.
	 */
	public FacePointHandle findHandle(int index) {
		for (int imp = 0; imp < handles.size(); imp++) {
			if (handles.get(imp).index == index) {
				return handles.get(imp);
			}
		}
		return null;
	}

	/**
	 * Builds a path through the points startIndex..endIndex (inclusive), optionally closed back to startIndex.
	 */
	public Path buildPath(FaceShape shape, int startIndex, int endIndex, boolean close_path) {
		Path frame = new Path();
		PointF pt = shape.getPoint(startIndex);
		frame.moveTo(pt.x, pt.y);

		// The loop starts at startIndex again, so the first lineTo has zero length; 1..3 closed
		// gives 1, 1, 2, 3, 1.
		for (int pt_imp = startIndex; pt_imp <= endIndex; pt_imp++) {
			PointF pt_ = shape.getPoint(pt_imp);
			frame.lineTo(pt_.x, pt_.y);
		}
		if (close_path) {
			PointF pt_ = shape.getPoint(startIndex);
			frame.lineTo(pt_.x, pt_.y);
		}

		return frame;
	}

	/**
	 * Guide-space points, the fixed layout that updateMappedFaceInfo maps into image space.
	 */
	FaceShape2 faceInfo = null;

	/**
	 * Stores the given shape in two new FaceShape2 objects, replaces the guide bitmap and refits;
	 * faceAngle is taken from editedFaceInfo, not from the argument.
	 */
	public void setFaceInfoCompact(FaceShape2 faceInfo) {
		this.faceInfo = new FaceShape2(faceInfo);
		this.mappedFaceInfo = new FaceShape2(this.faceInfo);

		faceAngle = (float) editedFaceInfo.angle;

		if (this.guideBitmap != null) {
			if (!guideBitmap.isRecycled()) {
				guideBitmap.recycle();
			}
			guideBitmap = null;
		}

		// load the guide bitmap
		this.guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon640_faceguide);

		fitImageToView();
	}

	/**
	 * Image-space points, index-aligned with faceInfo and rewritten by updateMappedFaceInfo and
	 * drawFacePoints.
	 */
	FaceShape2 mappedFaceInfo = null;

	public void updateMappedFaceInfo() {
		if (faceInfo == null || mappedFaceInfo == null) {
			return;
		}

		Matrix revertMat = new Matrix();
		// getPoint is read with pt_imp + 1 while points is set at pt_imp, so point k of faceInfo
		// lands at list position k - 1.
		float[] pts = new float[this.faceInfo.points.size() * 2];

		imageMatrix.invert(revertMat);

		for (int pt_imp = 0; pt_imp < faceInfo.points.size(); pt_imp++) {
			pts[(pt_imp * 2) + 0] = faceInfo.getPoint(pt_imp + 1).x;
			pts[(pt_imp * 2) + 1] = faceInfo.getPoint(pt_imp + 1).y;
		}
		// Guide space to view through guideMatrix, then view to image through the inverse
		// imageMatrix; if the user dragged the image 50 px right at zoom 0.5, each mapped x drops
		// by 100.
		guideMatrix.mapPoints(pts);
		revertMat.mapPoints(pts);

		for (int pt_imp = 0; pt_imp < faceInfo.points.size(); pt_imp++) {
			PointF pf = new PointF(pts[(pt_imp * 2) + 0], pts[(pt_imp * 2) + 1]);
			mappedFaceInfo.points.set(pt_imp, pf);
		}
	}

	/**
	 * Maps the guide points like updateMappedFaceInfo and draws each as a red dot of radius 2
	 * under guideMatrix, so radius and stroke are in transformed units.
	 */
	public void drawFacePoints(Canvas canvas) {
		if (faceInfo == null || mappedFaceInfo == null) {
			return;
		}

		{
			int saveCnt = canvas.save();
			canvas.concat(guideMatrix);

			Matrix revertMat = new Matrix();
			float[] pts = new float[this.faceInfo.points.size() * 2];

			Paint paint = new Paint();

			imageMatrix.invert(revertMat);

			for (int pt_imp = 0; pt_imp < faceInfo.points.size(); pt_imp++) {
				pts[(pt_imp * 2) + 0] = faceInfo.getPoint(pt_imp + 1).x;
				pts[(pt_imp * 2) + 1] = faceInfo.getPoint(pt_imp + 1).y;
			}
			guideMatrix.mapPoints(pts);
			revertMat.mapPoints(pts);

			// Drawing also rewrites mappedFaceInfo, the same way updateMappedFaceInfo does.
			for (int pt_imp = 0; pt_imp < faceInfo.points.size(); pt_imp++) {
				PointF pf = new PointF(pts[(pt_imp * 2) + 0], pts[(pt_imp * 2) + 1]);
				mappedFaceInfo.points.set(pt_imp, pf);
			}

			{
				paint.setStrokeWidth(1.5f);
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				for (int pt_imp = 0; pt_imp < faceInfo.points.size(); pt_imp++) {
					canvas.drawCircle(pts[(pt_imp * 2) + 0], pts[(pt_imp * 2) + 1], 2.0f, paint);
				}
			}

			canvas.restoreToCount(saveCnt);
		}
	}
}
