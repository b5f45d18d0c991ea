/*
 * Lets the user line up a photo with a stored face shape in three steps, chosen by viewMode. In
 * eye mode the user pans, pinches and twists the photo under two fixed guide circles. In mouth
 * mode a dashed oval is dragged up or down onto the mouth. advanceEditStep then fits a
 * FaceShapeAdjuster to those guides and switches to face mode, where the shape is drawn over the
 * photo and its points can be tapped and moved. displayMatrix maps bitmap pixels to view pixels
 * and is shared by drawing, the touch handlers and the image matrix; it is also the lock around
 * the overlay bitmap. The matrix is built only once setImageBitmap and onLayout have both supplied
 * their data, and it centres on the eyes only after setFaceInfo.
 */
package com.evmelio.face.mixo.facepoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.velvitia.base.faceinfo.FaceShape2;
import com.velvitia.base.util.DisplayUtil;
import com.velvitia.base.util.Logger;
import com.evmelio.face.mixo.HelpActivity;
import com.evmelio.face.mixo.util.PrefsStore;

public class FacePointImageView extends ImageView {
	String tag;
	
	/**
	 * Steps of the alignment; the view stays in MODE_NONE until setFaceInfo, then advanceEditStep
	 * moves it from EYE to MOUTH to FACE.
	 */
	public static final int MODE_NONE = -1;
	public static final int MODE_EYE = 0;
	public static final int MODE_MOUTH = 1;
	public static final int MODE_FACE = 2;
	
	static final int TOUCH_IDLE = 0;
	static final int TOUCH_DRAG = 1;
	static final int TOUCH_ZOOM = 2;
	/**
	 * TOUCH_PENDING marks a finger that is down but has not yet moved more than 10 px, so a tap
	 * can still be told apart from a drag.
	 */
	static final int TOUCH_PENDING = 10;
	int touchState = TOUCH_IDLE;
	/**
	 * Angle in degrees, in the range 0 to 360, of the line between the first two pointers when the
	 * eye-mode pinch began.
	 */
	protected float startAngle=0f;
	/**
	 * Same size as the source bitmap, so guide positions given as fractions of its size are also
	 * fractions of the photo; guides are cleared and repainted into it on every draw.
	 */
	Bitmap overlayBitmap = null;
	Canvas overlayCanvas = null;
	/**
	 * Copy used only to place the photo in eye mode and to size the mouth step; baseFace is a
	 * separate copy that seeds the editable shape.
	 */
	FaceShape2 detectedFace = new FaceShape2();
	public FaceShape2 baseFace = new FaceShape2();
	float baseAngle = 0f;
	
	/**
	 * View bounds recorded by onLayout; -1 means no layout yet, and updateImageMatrix does nothing
	 * until all four are set.
	 */
	int viewLeft = -1;
	int viewRight = -1;
	int viewTop = -1;
	int viewBottom = -1;
	Bitmap sourceBitmap = null;
	Matrix inverseMatrix = new Matrix();
	int viewMode = MODE_NONE;
	
	public FaceShapeAdjuster editableFace = null;
	
	/**
	 * Bitmap-to-view matrix handed to setImageMatrix and used to draw the face; also the lock
	 * object for draw, touch and bitmap swaps.
	 */
	Matrix displayMatrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts; each move rebuilds displayMatrix from it, so offsets
	 * and scales do not pile up across move events.
	 */
	Matrix gestureStartMatrix = new Matrix();
	/**
	 * Plain aspect fit of the bitmap, centred in the view; guides are drawn under this matrix, so
	 * they do not follow the photo's pan or zoom.
	 */
	Matrix fitMatrix = new Matrix();
	
	PointF touchDownPoint = new PointF();
	PointF pinchCenter = new PointF();
	/**
	 * Pointer spacing when the second finger went down; the divisor of the pinch zoom ratio, only
	 * accepted above 10 px.
	 */
	float pinchStartDistance = 1.f;
	
	/**
	 * Index of the face point chosen by a tap in face mode, or -1 for none.
	 */
	int selectedIndex = -1;
	Matrix inverseDisplayMatrix = new Matrix();
	/**
	 * Face mode only: PENDING while a single touch could still be a tap, DRAG once it moved past
	 * 10 px, ZOOM once a second finger joined.
	 */
	int secondaryTouchState = TOUCH_IDLE;
	
	FacePointHitListener faceHitCallback = null;
	
	/**
	 * Vertical shift of the mouth oval in overlay-bitmap pixels; drags clamp it to plus or minus
	 * 12% of the overlay height.
	 */
	float verticalOffset = 0f;
	float startVerticalOffset = 0f;
	/**
	 * displayMatrix as it stood when leaving eye mode, so restoreSavedMatrix can return to it.
	 */
	Matrix savedDisplayMatrix = null;
	
	/**
	 * Guide positions, first in overlay coordinates and then mapped into bitmap coordinates by
	 * alignFaceToEyes.
	 */
	PointF leftEyePoint = new PointF();
	PointF rightEyePoint = new PointF();
	PointF mouthPoint = new PointF();
	
	public FacePointImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FacePointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FacePointImageView(Context context) {
		super(context);
	}
	
	private void updateImageMatrix(){
		// Needs the bitmap and the layout bounds; whichever arrives first returns here, and the
		// later call builds the matrix.
		if (sourceBitmap==null) return;
		if (sourceBitmap.isRecycled()) return;
		
		if (viewLeft<0) return;
		if (viewTop<0) return;
		if (viewRight<0) return;
		if (viewBottom<0) return;
		
		float fvl = viewLeft;
		float fvr = viewRight;
		float fvw = fvr-fvl;
		float fvt = viewTop;
		float fvb = viewBottom;
		float fvh = fvb-fvt;
		
		float bw = sourceBitmap.getWidth();
		float bh = sourceBitmap.getHeight();
		
		// Aspect fit: the smaller ratio wins, e.g. a 1080x1920 view with a 2000x3000 bitmap gives
		// 0.54 and 0.64, so scale is 0.54.
		float scaleW = fvw/bw;
		float scaleH = fvh/bh;
		
		float scale = Math.min(scaleW, scaleH);
		// Only widths and heights are used, so the parent offsets in viewLeft and viewTop cancel
		// and the centre is in the view's own coordinates.
		float vcx = fvw/2;
		float vcy = fvh/2;
		
		PointF sourceCenter = null;
		PointF targetCenter = null;
		float adjustScale = 0f;
		
		switch (viewMode) {
		case MODE_NONE:
		case MODE_EYE:
		case MODE_MOUTH:
			if (detectedFace.points.size()==0){
				displayMatrix.reset();
				displayMatrix.postTranslate(vcx-(bw/2), vcy-(bh/2));
				displayMatrix.postScale(scale,scale,vcx,vcy);
				
				displayMatrix.invert(inverseMatrix);
				setImageMatrix(displayMatrix);
				
				fitMatrix.set(displayMatrix);
			}else{
				fitMatrix.reset();
				fitMatrix.postTranslate(vcx-(bw/2), vcy-(bh/2));
				fitMatrix.postScale(scale,scale,vcx,vcy);
				
				// center the eyes, level them and scale them to the eye guide circles
				displayMatrix.reset();
				// Points 39 and 40 serve as the two eyes. Their midpoint goes to where the guide
				// circles sit in bitmap space: half the width, 40% of the height.
				sourceCenter = detectedFace.midpoint(39, 40);
				targetCenter = new PointF(bw/2, bh*0.4f);
				displayMatrix.postTranslate(targetCenter.x - sourceCenter.x, targetCenter.y - sourceCenter.y);
				
				float anglef = (float) (0-this.detectedFace.angle);
				displayMatrix.postRotate(anglef, targetCenter.x, targetCenter.y);
				
				float eyeSize = (float) detectedFace.distance(39, 40);
				// For bw 1000 and an eye distance of 150, adjustScale is 2.0, giving a 300 px gap,
				// the gap between the circles drawn at 35% and 65% of the width.
				adjustScale = bw*0.3f / eyeSize;// 0.3f : eye distance as a share of the width, as in the eye guide circles
				displayMatrix.postScale(adjustScale, adjustScale, targetCenter.x, targetCenter.y);
				
				// Applied last, so the photo is placed in bitmap space first and then fitted to
				// the view exactly like the guides.
				displayMatrix.postConcat(fitMatrix);
				
				displayMatrix.invert(inverseMatrix);
				setImageMatrix(displayMatrix);
			}
			break;
		case MODE_FACE:
			// Face mode shows the whole photo at the plain fit; face points then map through this
			// matrix.
			displayMatrix.reset();
			displayMatrix.postTranslate(vcx-(bw/2), vcy-(bh/2));
			displayMatrix.postScale(scale,scale,vcx,vcy);
			gestureStartMatrix.set(displayMatrix);
			setImageMatrix(displayMatrix);
			break;
		}
	}
	
	private float computeMouthOffset(){
		if (overlayBitmap==null) return 0f;
		if (overlayBitmap.isRecycled()) return 0f;
		
		// Uses the overlay width, which equals the bitmap width, so this factor matches the
		// eye-step scale in updateImageMatrix.
		float adjustScale = overlayBitmap.getWidth() * 0.3f / (float) detectedFace.distance(39, 40);// 0.3f : eye distance as a share of the width, as in the eye guide circles
		FaceShape2 eyeFace = new FaceShape2();
		// Scales a separate shape rebuilt from the coordinate string, so detectedFace itself is
		// not resized.
		eyeFace.parseCoords(detectedFace.toCoordString(), 0, 0);
		eyeFace.scale(adjustScale, adjustScale);
		
		float mouthY = overlayBitmap.getHeight() * 0.63f + verticalOffset;
		float ovalHeight = overlayBitmap.getHeight() * 0.07f;
		float mouthCenterY = mouthY + ovalHeight/2;
		float regionTop = overlayBitmap.getHeight()*0.4f;
		
		float rotH = eyeFace.getRotatedHeight();
		// This returns the change to the oval offset that puts the oval centre rotH below the eye
		// line, measured from the current verticalOffset. Example: h=1000, offset 0, rotH=250 gives
		// mouthCenterY 665, so the result is 250-(665-400)=-15. The new centre is then 650, which
		// is 250 below 400.
		return rotH - (mouthCenterY-regionTop);
	}
	
	/**
	 * Empty hook run by refreshView just before invalidate; a subclass can override it to react to
	 * redraws.
	 */
	public void onUpdate(){
		
	}
	
	private void refreshView(){
		onUpdate();
		invalidate();
	}
	
	private float distance(float x0, float y0, float x1, float y1){
		return (float) Math.sqrt(Math.pow(x0-x1, 2.0) + Math.pow(y0-y1, 2.0));
	}
	
	private double pointDistance(Point p0, Point p1){
		return Math.sqrt(Math.pow(p0.x-p1.x, 2.0)+Math.pow(p0.y-p1.y, 2.0));
	}
	
	private double pointFDistance(PointF p0, PointF p1){
		return Math.sqrt(Math.pow(p0.x-p1.x, 2.0)+Math.pow(p0.y-p1.y, 2.0));
	}
	
	/**
	 * Circle centres sit at 35% and 65% of the width and 40% of the height, radius 3.2% of the
	 * width; for width 1000 that is x 350 and 650, radius 32. Needs overlayCanvas, which
	 * setImageBitmap creates together with the overlay.
	 */
	private void drawEyeCircles(int color, int alpha, boolean bDashed){
		if (overlayBitmap==null) return;
		if (overlayBitmap.isRecycled()) return;
		
		float radius = overlayBitmap.getWidth() * 0.032f;
		float cy = getEyeY();
		float leftX = overlayBitmap.getWidth() * 0.35f;
		float rightX = overlayBitmap.getWidth() * 0.65f;
		
		Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		paint.setColor(color);
		paint.setAlpha(alpha);
		if (bDashed){
			paint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
		}
		overlayCanvas.drawCircle(leftX, cy, radius, paint);			
		overlayCanvas.drawCircle(rightX, cy, radius, paint);
	}

	private float getEyeY(){
		if (overlayBitmap==null) return 0;
		if (overlayBitmap.isRecycled()) return 0;
		
		return overlayBitmap.getHeight() * 0.4f;
	}
	
	/**
	 * The oval is 26% of the width and 7% of the height, with its top at 63% of the height plus
	 * verticalOffset. For height 1000 and offset 0 it spans 630 to 700, and the line through its
	 * middle at 665 marks the mouth.
	 */
	private void drawMouthOval(){
		if (overlayBitmap==null) return;
		if (overlayBitmap.isRecycled()) return;
		
		if (detectedFace==null) return;
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2f);
		paint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
		
		float ovalHeight = overlayBitmap.getHeight() * 0.07f;
		float ovalWidth = overlayBitmap.getWidth() * 0.26f;
		
		RectF ovalRect = new RectF();
		ovalRect.left = overlayBitmap.getWidth()/2f - ovalWidth/2;
		ovalRect.top = overlayBitmap.getHeight() * 0.63f + verticalOffset;
		ovalRect.right = ovalRect.left + ovalWidth;
		ovalRect.bottom = ovalRect.top + ovalHeight;
		overlayCanvas.drawOval(ovalRect, paint);

		overlayCanvas.drawLine(ovalRect.left, ovalRect.centerY(), ovalRect.right, ovalRect.centerY(), paint);
	}
	
	/**
	 * Magnifies a 40 dp square of the source bitmap around (mx, my), taken in bitmap pixels, to
	 * twice its size. It is drawn above the point with its lower edge 0.2 times the enlarged size
	 * above my, plus a crosshair.
	 */
	private void drawMagnifier(Canvas canvas, float mx, float my){
		if (sourceBitmap==null) return; 
		
		int dim = DisplayUtil.dpToPx(getContext(), 40);
		// keep the sampled square inside the bitmap
		if (mx-dim/2f<=0){
			mx = dim/2f + 1;
		}
		if (mx+dim/2f>=sourceBitmap.getWidth()){
			mx = sourceBitmap.getWidth() - dim/2f - 1;
		}
		if (my-dim/2f<=0){
			my = dim/2f + 1;
		}
		if (my+dim/2f>=sourceBitmap.getHeight()){
			my = sourceBitmap.getHeight() - dim/2f - 1;
		}
		
		Bitmap sub = Bitmap.createBitmap(sourceBitmap, (int)(mx-dim/2), (int)(my-dim/2), dim, dim);
		
		Bitmap scaled = Bitmap.createScaledBitmap(sub, dim*2, dim*2, true);
		sub.recycle();
		
		RectF bounds = new RectF();
		bounds.left = mx - scaled.getWidth()/2;
		bounds.top = my - scaled.getHeight()*1.2f;
		bounds.right = bounds.left + scaled.getWidth();
		bounds.bottom = bounds.top + scaled.getHeight();

		canvas.drawBitmap(scaled, bounds.left, bounds.top, null);
		scaled.recycle();
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setAlpha(180);
		
		canvas.drawRect(bounds, paint);
		canvas.drawLine(bounds.centerX()-bounds.width()*0.1f, bounds.centerY(), bounds.centerX()+bounds.width()*0.1f, bounds.centerY(), paint);
		canvas.drawLine(bounds.centerX(), bounds.centerY()-bounds.height()*0.1f, bounds.centerX(), bounds.centerY()+bounds.height()*0.1f, paint);
	}
	
	/**
	 * Degrees from atan2, in -180 to 180; called as (right eye, left eye) it gives 0 for a level
	 * pair with the right eye further right.
	 */
	private double angleBetween(PointF p0, PointF p1){
		return Math.atan2(p0.y-p1.y, p0.x-p1.x) * 180.0 / Math.PI;
	}
	
	private PointF midpoint(PointF p0, PointF p1){
		return new PointF((p0.x + p1.x)/2, (p0.y + p1.y)/2);
	}
	
	private PointF vectorBetween(PointF p0, PointF p1){
		return new PointF(p1.x-p0.x, p1.y-p0.y);
	}
	
	/**
	 * Fits the base face to the eye circles and mouth oval the user set, then switches to face
	 * mode. Requires overlayBitmap to be non-null.
	 */
	private void alignFaceToEyes(){
		leftEyePoint.x = overlayBitmap.getWidth()*0.35f;
		leftEyePoint.y = overlayBitmap.getHeight()*0.4f;
		rightEyePoint.x = overlayBitmap.getWidth()*0.65f;
		rightEyePoint.y = overlayBitmap.getHeight()*0.4f;
		mouthPoint.x = overlayBitmap.getWidth()/2f;
		mouthPoint.y = overlayBitmap.getHeight() * 0.63f + verticalOffset + overlayBitmap.getHeight() * 0.07f/2;
		
		float[] pts = new float[6];
		pts[0] = leftEyePoint.x;
		pts[1] = leftEyePoint.y;
		pts[2] = rightEyePoint.x;
		pts[3] = rightEyePoint.y;
		pts[4] = mouthPoint.x;
		pts[5] = mouthPoint.y;
		
		// map the guide points from the fitted view into bitmap coordinates
		Matrix invDisplayMatrix = new Matrix();
		displayMatrix.invert(invDisplayMatrix);
		
		// Overlay coordinates go to the screen through fitMatrix and back to bitmap pixels through
		// the eye-step displayMatrix; this must happen before updateImageMatrix below replaces
		// that matrix.
		Matrix converter = new Matrix();
		converter.reset();
		converter.postConcat(fitMatrix);
		converter.postConcat(invDisplayMatrix);
		
		converter.mapPoints(pts);
		
		leftEyePoint.x = pts[0];
		leftEyePoint.y = pts[1];
		rightEyePoint.x = pts[2];
		rightEyePoint.y = pts[3];
		mouthPoint.x = pts[4];
		mouthPoint.y = pts[5];
		
		editableFace = new FaceShapeAdjuster(baseFace);
		viewMode = MODE_FACE;
		
		// Scale so the shape's eye distance (points 39 and 40) equals the distance between the
		// mapped guide circles.
		float eyeScale = (float)pointFDistance(leftEyePoint, rightEyePoint) / (float)editableFace.distance(39, 40);
		editableFace.scale(eyeScale, eyeScale);
		
		double angleDelta = angleBetween(rightEyePoint, leftEyePoint);
		editableFace.rotateTo(angleDelta);
		
		// Shifts the shape by the offset between its eye midpoint and the guide eye midpoint.
		PointF eyeCenter = midpoint(leftEyePoint, rightEyePoint);
		PointF faceEyeCenter = editableFace.midpoint(39, 40);
		PointF eyeTrans = new PointF(faceEyeCenter.x - eyeCenter.x, faceEyeCenter.y - eyeCenter.y);
		editableFace.translate(eyeTrans);
		
		PointF guideEyeMid = editableFace.midpointOf(new PointF(leftEyePoint.x, leftEyePoint.y), new PointF(rightEyePoint.x, rightEyePoint.y));
		PointF guideMouthMid = new PointF(mouthPoint.x, mouthPoint.y);
		PointF faceEyeMid = editableFace.midpoint(31, 41);
		PointF faceMouthMid = editableFace.midpoint(64, 67);
		// The eye-to-mouth gap wanted by the guides, compared below with the gap between the
		// shape's point pairs 31 to 41 and 64 to 67.
		double guideEyeToMouth = pointFDistance(guideEyeMid, guideMouthMid);
		
		double faceEyeToMouth = pointFDistance(faceEyeMid, faceMouthMid);
		// The outline grows or shrinks by the difference between the two gaps.
		editableFace.expandOutline((float) (guideEyeToMouth-faceEyeToMouth));
		
		// viewMode is already MODE_FACE, so this resets the view to the plain fit showing the
		// whole photo with the fitted shape.
		updateImageMatrix();
		
		invalidate();
	}
	
	private void drawEyeMode(Canvas canvas){
		// draw the eye guide circles
		int checkpoint = canvas.save(); 

		synchronized (displayMatrix) {
			if (overlayBitmap!=null){
				canvas.concat(fitMatrix);
				// Clears the previous frame's guides, since the overlay bitmap is reused between
				// draws.
				overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				drawEyeCircles(Color.WHITE, 255, false);
				canvas.drawBitmap(overlayBitmap, 0, 0, null);
			}		
		}

		
		canvas.restoreToCount(checkpoint);
	}
	
	private void drawMouthMode(Canvas canvas){
		int checkpoint = canvas.save(); 
		synchronized(displayMatrix){
			if (overlayBitmap!=null){
				canvas.concat(fitMatrix);
				overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				// The eye circles stay as a dimmed, dashed reference while the mouth oval is
				// placed.
				drawEyeCircles(Color.LTGRAY, 190, true);
				drawMouthOval();
				canvas.drawBitmap(overlayBitmap, 0, 0, null);
			}			
		}

		
		canvas.restoreToCount(checkpoint);
	}

	private void drawFaceMode(Canvas canvas){
		canvas.save();
		
		// The shape is in bitmap coordinates, so drawing under displayMatrix keeps it over the
		// photo while panning and zooming. Needs editableFace, which startFaceMode or
		// alignFaceToEyes creates.
		canvas.concat(displayMatrix);

		editableFace.drawFaceParts(canvas, selectedIndex, FaceShape2.FULL_FEATURE_IDS,
				false, true, true, true, true);
		
		canvas.restore();
	}
	
	private boolean handleEyeTouch(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			this.touchState = TOUCH_PENDING;
			this.touchDownPoint.set(event.getX(), event.getY());
			gestureStartMatrix.set(displayMatrix);
			break;
		case MotionEvent.ACTION_UP:
			this.touchState = TOUCH_IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			synchronized(displayMatrix){
				if (this.touchState==TOUCH_PENDING){
					if (distance(this.touchDownPoint.x, this.touchDownPoint.y, event.getX(), event.getY())>10){
						this.touchState = TOUCH_DRAG;
						// Restarting from the point where the drag was recognised keeps the photo
						// from jumping by the 10 px threshold.
						this.touchDownPoint.set(event.getX(), event.getY());
						gestureStartMatrix.set(displayMatrix);
					}
				}else if (this.touchState==TOUCH_DRAG){
					float mx = event.getX() - this.touchDownPoint.x;
					float my = event.getY() - this.touchDownPoint.y;
					// Damped panning: a 100 px finger move moves the photo 40 px.
					float mf = 0.4f;
					mx *= mf;
					my *= mf;
					displayMatrix.set(gestureStartMatrix);
					displayMatrix.postTranslate(mx, my);
				}else if (this.touchState==TOUCH_ZOOM){
					float distance = getPointerSpacing(event);
					if (distance>1){
						// Halves the pinch effect: spacing growing from 200 to 300 gives 1.25
						// instead of 1.5.
						float scale = (distance / pinchStartDistance - 1f) * 0.5f + 1f;
						 
						displayMatrix.set(gestureStartMatrix);
						 
						displayMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);

						 float angle = getPointerAngle(event, distance);
						 // Wrapped into -180 to 180 and then quartered: a start of 350 and a
						 // current 10 give 340, wrapped to -20, then -5 degrees.
						 float angleDelta = startAngle - angle;
						 if(angleDelta > 180){
							 angleDelta = angleDelta - 360;
						 }
						 if(angleDelta < -180){
							 angleDelta = angleDelta + 360;
						 }
						 
						 angleDelta = angleDelta * 0.25f;
						 
						 Logger.logVerbose("getangle : "+getPointerAngle(event, distance) +", mode_angle : " + angleDelta);
						 displayMatrix.postRotate(angleDelta,pinchCenter.x,pinchCenter.y);
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the pinch; the gesture stays idle until the next touch.
			this.touchState = TOUCH_IDLE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pinchStartDistance = getPointerSpacing(event);
			// The 10 px floor keeps the divisor of the zoom ratio from being near zero, and the
			// state check stops a further finger from restarting the pinch.
			if (pinchStartDistance>10f && this.touchState!=TOUCH_ZOOM) {
				gestureStartMatrix.set(displayMatrix);
				this.setPointerMidpoint(pinchCenter, event);
				this.touchState = TOUCH_ZOOM;
				startAngle = getPointerAngle(event, getPointerSpacing(event));
			}
			break;
		}
		
		this.setImageMatrix(displayMatrix);
		
		return true;
	}
	
	private boolean handleMouthTouch(MotionEvent event){
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			this.touchState = TOUCH_DRAG;
			this.touchDownPoint.set(event.getX(), event.getY());
			startVerticalOffset = verticalOffset;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger cancels the oval drag.
			this.touchState= TOUCH_IDLE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			this.touchState= TOUCH_IDLE;
			break;
		case MotionEvent.ACTION_UP:
			this.touchState = TOUCH_IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			synchronized(displayMatrix){
				if (this.touchState==TOUCH_DRAG){
					float my = event.getY() - this.touchDownPoint.y;
					float mf = 0.4f;
					my *= mf;
					verticalOffset = startVerticalOffset + my;
					// Clamped to plus or minus 12% of the overlay height: for height 1000, offsets
					// stay within -120 and 120.
					if (verticalOffset>overlayBitmap.getHeight()*0.12f) verticalOffset = overlayBitmap.getHeight()*0.12f;
					if (verticalOffset<0-overlayBitmap.getHeight()*0.12f) verticalOffset = 0-overlayBitmap.getHeight()*0.12f;
				}
			}
			break;
		}
		
		this.invalidate();
		
		return true;
	}
	
	private boolean handleFaceTouch(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_POINTER_DOWN:
			pinchStartDistance = getPointerSpacing(event);
			if (pinchStartDistance>10f && this.touchState!=TOUCH_ZOOM) {
				gestureStartMatrix.set(this.displayMatrix);
				setPointerMidpoint(pinchCenter, event);
				this.touchState = TOUCH_ZOOM;
			}
			secondaryTouchState = TOUCH_ZOOM;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			this.touchState = TOUCH_IDLE;
			secondaryTouchState = TOUCH_IDLE;
			break;
		case MotionEvent.ACTION_DOWN:
			this.touchState = TOUCH_DRAG;
			gestureStartMatrix.set(this.displayMatrix);
			this.touchDownPoint.set(event.getX(), event.getY());
			
			secondaryTouchState = TOUCH_PENDING;
			break;
		case MotionEvent.ACTION_UP:
			this.touchState = TOUCH_IDLE;
			// a tap without dragging selects the face point under the finger
			if (secondaryTouchState==TOUCH_PENDING){
				float[] values = new float[9];
				this.displayMatrix.getValues(values);
				
				this.displayMatrix.invert(inverseDisplayMatrix);
				float[] touchPoint = {event.getX(), event.getY()};
				
				inverseDisplayMatrix.mapPoints(touchPoint);
				int nIndex = this.editableFace.findPointIn(getContext(), touchPoint[0], touchPoint[1], (values[Matrix.MSCALE_X] + values[Matrix.MSCALE_Y]) / 2, FaceShape2.FULL_FEATURE_IDS);
				// The listener fires only when the selection changes; tapping empty space reports
				// whatever index findPointIn returns there.
				if (nIndex!=this.selectedIndex){
					if (this.faceHitCallback!=null){
						this.faceHitCallback.onFacePointHit(nIndex);
					}
					
					invalidate();
				}
				this.selectedIndex = nIndex;
			}
			secondaryTouchState = TOUCH_IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			synchronized(displayMatrix){
				if (this.touchState==TOUCH_DRAG){
					float mx = event.getX() - this.touchDownPoint.x;
					float my = event.getY() - this.touchDownPoint.y;
					// Face mode pans at full finger speed, unlike the damped eye step.
					float mf = 1f;
					mx *= mf;
					my *= mf;
					displayMatrix.set(gestureStartMatrix);
					displayMatrix.postTranslate(mx, my);
				}else if (this.touchState==TOUCH_ZOOM){
					float distance = getPointerSpacing(event);
					
					if (distance>1){
						float scale = distance / pinchStartDistance;
						
						displayMatrix.set(gestureStartMatrix);
						
						displayMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
					}
				}
			}

			// Any move past 10 px from the down point turns the touch into a drag, so lifting the
			// finger later selects nothing.
			if (secondaryTouchState==TOUCH_PENDING){
				if (distance(this.touchDownPoint.x, this.touchDownPoint.y, event.getX(), event.getY())>10){
					secondaryTouchState = TOUCH_DRAG;
				}
			}
			break;
		}
		
		this.setImageMatrix(displayMatrix);
		
		return true;
	}
	
	protected void setPointerMidpoint(PointF pointerMidpoint, MotionEvent event) {
    	float x = event.getX(0) + event.getX(1);
    	float y = event.getY(0) + event.getY(1);
    	pointerMidpoint.set(x / 2, y / 2);
    }

    protected float getPointerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
    }
    
    protected float getPointerAngle(MotionEvent event, float spacing) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// acos gives 0 to 180 degrees and the sign of -y picks the half, so the result lies in 0
		// to 360: x 0, y -100 gives 90, while y +100 gives 270. spacing must be non-zero, which
		// the callers' distance checks ensure.
		float r = (float) Math.acos(x/spacing);
		return (float) ( -y > 0 ? Math.toDegrees(r) : Math.toDegrees((Math.PI*2) - r));
    }
	
	public void updateBaseFaceSize(){
		// Needs sourceBitmap, set by setImageBitmap.
		baseFace.clampToBounds(sourceBitmap.getWidth(), sourceBitmap.getHeight());
	}

	public void showHelpIfNeeded(Context prefsContext, Context helpContext, Activity activity) {
		PrefsStore prefsStore = new PrefsStore(prefsContext);
		
		switch(viewMode){
		case MODE_EYE:
			// Each step's help opens at most once; the flag is stored right after the activity is
			// started. Face mode has no help.
			if (!prefsStore.getBoolean("help_fpeye")){
				Intent intent = new Intent(helpContext, HelpActivity.class);
				intent.putExtra("helptype", MODE_EYE);
				activity.startActivity(intent);
				prefsStore.putBoolean("help_fpeye", true);
			}
			break;
		case MODE_MOUTH:
			if (!prefsStore.getBoolean("help_fpmouth")){
				Intent intent = new Intent(helpContext, HelpActivity.class);
				intent.putExtra("helptype", MODE_MOUTH);
				activity.startActivity(intent);
				prefsStore.putBoolean("help_fpmouth", true);
			}
			break;
		}
		
	}

	public int getCurrentViewMode(){
		return this.viewMode;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The photo is drawn by ImageView with the image matrix; each mode then draws its guides
		// or the face on top.
		super.onDraw(canvas);
		switch (viewMode){
		case MODE_EYE:
			drawEyeMode(canvas);
			break;
		case MODE_MOUTH:
			drawMouthMode(canvas);
			break;
		case MODE_FACE:
			drawFaceMode(canvas);
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Logger.logVerbose("onLayout : " + changed + ", " + left +", " + top + ", " + right + ", " + bottom);
		if (changed){
			// Bounds are only taken before the mouth step, so a later layout pass cannot reset the
			// matrix the user already adjusted.
			if (viewMode==MODE_NONE || viewMode==MODE_EYE){
				viewLeft = left;
				viewTop = top;
				viewRight = right;
				viewBottom = bottom;
				
				updateImageMatrix();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (viewMode){
		case MODE_EYE:
			return handleEyeTouch(event);
		case MODE_MOUTH:
			return handleMouthTouch(event);
		case MODE_FACE:
			return handleFaceTouch(event);
		}
		
		// MODE_NONE leaves touches to the default ImageView handling.
		return super.onTouchEvent(event);
	}

	public void setCallbackFacePointHit(FacePointHitListener listener) {
		this.faceHitCallback = listener;
	}

	public void setFaceInfo(FaceShape2 faceShape) {
		// Two separate copies: detectedFace places the photo in eye mode, while baseFace is later
		// scaled and edited.
		this.detectedFace = new FaceShape2(faceShape);
		this.baseFace = new FaceShape2(faceShape);
		this.baseAngle = (float) baseFace.angle;
		this.viewMode = MODE_EYE;
		updateImageMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		// The old overlay is recycled under the same lock the draw methods hold, so a frame does
		// not draw it while it is being swapped.
		synchronized(displayMatrix){
			if (this.overlayBitmap!=null){
				if (!this.overlayBitmap.isRecycled()) this.overlayBitmap.recycle();
				this.overlayBitmap = null;
			}		
			
			if (bm!=null){
				sourceBitmap = bm;
				// A null bitmap only drops the overlay; sourceBitmap keeps its previous value.
				overlayBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
				this.overlayCanvas = new Canvas(overlayBitmap);
			}
			
		}
		
		updateImageMatrix();
	}
	
	/**
	 * Mapping the origin and (mx, my) through the inverse and subtracting cancels the translation,
	 * so only scale applies: at a display scale of 0.5, a 10 px screen move becomes 20 bitmap
	 * pixels.
	 */
	public void translateFace(float mx, float my){
		this.displayMatrix.invert(inverseDisplayMatrix);
		float[] fPoint = {0, 0, mx, my};
		
		inverseDisplayMatrix.mapPoints(fPoint);
		
		float dx = (fPoint[2]-fPoint[0]);
		float dy = (fPoint[3]-fPoint[1]);
		this.editableFace.moveSelectedBy(dx, dy);
		this.editableFace.updateByGroup();

		invalidate();
	}
	
	public void resetEditedFace(){
		this.editableFace.rememberSelected();
	}
	
	/**
	 * Enters face mode straight from the unscaled base face, skipping the eye and mouth fitting.
	 */
	public void startFaceMode(){
		this.editableFace = new FaceShapeAdjuster(baseFace);
		this.viewMode = MODE_FACE;
		updateImageMatrix();
		invalidate();
	}
	
	public boolean advanceEditStep(){
		boolean ret = true;
		switch (viewMode){
		case MODE_NONE:
			break;
		case MODE_EYE:
			savedDisplayMatrix = null;
			savedDisplayMatrix = new Matrix();
			savedDisplayMatrix.set(displayMatrix);
			
			// Moves the oval so its centre sits the face's rotated height below the eye line, as
			// worked through in computeMouthOffset.
			verticalOffset += computeMouthOffset();
			viewMode = MODE_MOUTH;
			break;
		case MODE_MOUTH:
			// alignFaceToEyes reads verticalOffset to place the mouth, so the offsets can only be
			// reset after it returns.
			alignFaceToEyes();
			startVerticalOffset = 0f;
			verticalOffset = 0f;
			viewMode = MODE_FACE;
			break;
		case MODE_FACE:
			// Face mode is the last step; false tells the caller there is nothing to advance to.
			ret = false;
			break;
		}
		invalidate();
		return ret;
	}
	
	public void restoreSavedMatrix(){
		viewMode = MODE_EYE;
		// With no saved matrix, as when eye mode was never left, the eye-centred matrix is rebuilt
		// from the detected face.
		if(savedDisplayMatrix == null){
			updateImageMatrix();
		}else{
			displayMatrix.set(savedDisplayMatrix);
			
			gestureStartMatrix.set(savedDisplayMatrix);
			
			displayMatrix.invert(inverseDisplayMatrix);
			this.setImageMatrix(displayMatrix);
		}
		invalidate();
	}
}
