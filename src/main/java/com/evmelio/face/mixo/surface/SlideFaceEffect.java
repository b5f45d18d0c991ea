/*
 * Plays a two-face intro animation and draws the matching summary, result and score screens.
 * drawFrame dispatches on stepIndex across eleven steps: title text, the base face sliding in on
 * the left and partly warping toward the target, the same for the target on the right, pauses in
 * between and a closing count-up. Drawing steps advance themselves through onStepEnd when their
 * timer ends. Each one resets and rebuilds the shared transformMatrix and vertexMatrix before use,
 * so those fields carry nothing between calls. drawOverlay computes lastValue separately, from the
 * same mesh blending drawn offscreen.
 */
package com.evmelio.face.mixo.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Canvas.VertexMode;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.velvitia.base.util.Logger;
import com.evmelio.face.mixo.R;
import com.evmelio.face.mixo.util.AppState;
import com.evmelio.face.mixo.util.FaceRectCalcInt;
import com.evmelio.face.mixo.util.FaceRectCalcMirror;
import com.evmelio.face.mixo.util.FaceWarp;

public class SlideFaceEffect extends BaseRenderer
{
	static final double SCALE_FACTOR = 1.15d;
	static final int STAGE_COUNT = 11;
	
	Matrix transformMatrix = new Matrix();
	Matrix vertexMatrix = new Matrix();

	public SlideFaceEffect(Bitmap faceImg, Context context) {
		super(faceImg, context);
	}
	
	/**
	 * Builds a mask the size of rcClip: fills the polygon through landmarks 1 to 14 and 18, mapped
	 * by mat, in white, then erases a 20-pixel stroke along its outline with DST_OUT. The fill
	 * stroke adds 2 pixels outside the edge and the erase removes 10 on each side, so the result
	 * is the polygon inset by roughly 8 pixels. The caller owns the returned bitmap.
	 */
	private Bitmap renderLineMask( RectF rcClip, FaceWarp baseImg, Matrix mat) {

		Paint paintFG = new Paint();
		paintFG.setStrokeWidth(4);
		paintFG.setColor(Color.WHITE);
		paintFG.setStyle(Paint.Style.FILL_AND_STROKE);
		paintFG.setStrokeCap(Cap.ROUND);
		paintFG.setStrokeJoin(Join.ROUND);
		CornerPathEffect cornerPath = new CornerPathEffect(8);
		paintFG.setPathEffect( cornerPath);
		paintFG.setAntiAlias(true);

		Bitmap tempFG = Bitmap.createBitmap( (int)rcClip.width(), (int)rcClip.height(), Config.ARGB_8888);
		Canvas canv = new Canvas(tempFG);
		Path pa = baseImg.targetShape.buildPolygon(mat, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 18);
		// Starts fully transparent so that only the polygon has alpha for the DST_OUT pass to
		// remove.
		canv.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		canv.drawPath(pa, paintFG);
		
		Paint erasePaint = new Paint();
		erasePaint.setAntiAlias(true);
		erasePaint.setDither(true);
		erasePaint.setColor(Color.WHITE);
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setPathEffect(new CornerPathEffect(8));
		erasePaint.setStrokeWidth(20);
		erasePaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
		pa.setFillType(FillType.WINDING);
		canv.drawPath(pa, erasePaint);
		
		return tempFG;
	}
	/**
	 * Slides the base face horizontally into its half-rect over 700 ms from startTime; target is
	 * used only to compute the alignment. The left half starts one clip width to the left and the
	 * right half one width to the right, and both travel to offset 0. For example, with width 300
	 * and 350 ms elapsed, ratio is 0.5, so the left offset is -150 and the right offset is 150.
	 */
	private void drawScaledFace(Canvas canv, FaceWarp base, FaceWarp target, int sizeX, int sizeY, boolean leftFace)
	{
		long now = System.currentTimeMillis();
		long playTime = now - startTime;

		RectF rcClip = leftFace ? FaceRectCalcMirror.createRect(sizeX, sizeY, 0) : FaceRectCalcMirror.createRect(sizeX, sizeY, 1);
		
		int saved = canv.save();
		canv.clipRect(rcClip);

		drawBackground(canv);

		canv.translate(rcClip.left, rcClip.top);
		
		transformMatrix.reset();
		vertexMatrix.reset();

		// vertexMatrix is filled here but not drawn with in this method.
		alignFaces(transformMatrix, vertexMatrix, rcClip, base, target, base.targetShape.distance(1, 13) * 1.2, 0.5f, 0.43f);
		
		double maxTime = 700;
		double ratio = playTime / maxTime;
		if( ratio < 0) ratio = 0;
		if( ratio > 1) ratio = 1;

		// On the last frame the step advances and the face is drawn unshifted, in its resting
		// position.
		if( ratio == 1.0)
		{
			// end step
			onStepEnd();
		}
		else
		{
			if( leftFace) {
				transformMatrix.postTranslate(-(float)(rcClip.width() * (1-ratio)), 0);
			}
			else {
				transformMatrix.postTranslate(rcClip.width() - (float)(rcClip.width() * ratio), 0);
			}
		}
		
		// The slide was added with postTranslate, so it applies after the face alignment, in
		// clip-rect pixels.
		canv.concat(transformMatrix);
		canv.drawBitmap(base.bitmap, 0, 0, null);

		canv.restoreToCount(saved);
	}
	/**
	 * Warps base toward target by ratio and overlays target warped toward base, with target
	 * opacity equal to ratio. While animating, ratio grows linearly to 0.4 over 800 ms: 400 ms
	 * gives 0.2 and alpha 51. Otherwise it is fixed at 0.4, alpha 102. Reaching 0.4 ends the step.
	 */
	private void drawSlidingFace(Canvas canv, FaceWarp base, FaceWarp target, int sizeX, int sizeY, Paint paint, Paint paint2, boolean leftFace)
	{
		long now = System.currentTimeMillis();
		long playTime = now - startTime;
		double maxTime, ratio;

		RectF rcFull = leftFace ? FaceRectCalcMirror.createRect(sizeX, sizeY, 0) : FaceRectCalcMirror.createRect(sizeX, sizeY, 1);
		
		int saved = canv.save();
		canv.clipRect(rcFull);

		drawBackground(canv);

		canv.translate(rcFull.left, rcFull.top);
		
		transformMatrix.reset();
		vertexMatrix.reset();

		alignFaces(transformMatrix, vertexMatrix, rcFull, base, target, base.targetShape.distance(1, 13) * 1.2, 0.5f, 0.43f);
		
		double maxRatio = 0.4d;
		if( animating) {
			maxTime = 800;
			ratio = playTime / maxTime;
			ratio *= maxRatio;
			if( ratio < 0) ratio = 0;
			if( ratio > maxRatio) ratio = maxRatio;
			if( ratio >= maxRatio)
			{
				onStepEnd();
			}
		}
		else {
			ratio = maxRatio;
		}
		
		canv.concat(transformMatrix);
		{
			float[] pt1 = base.blendWithMatrix(target, vertexMatrix, ratio);
			float[] pt2 = target.morphWithMatrix(base, vertexMatrix, 1.0-ratio);
			canv.drawVertices(VertexMode.TRIANGLES, pt1.length, pt1, 0, base.meshCoords, 0, null, 0, null, 0, 0, paint);
			
			// Concatenated after the base draw so that only the target layer is moved onto the
			// base face.
			canv.concat(vertexMatrix);

			canv.saveLayerAlpha(0, 0, target.bitmap.getWidth(), target.bitmap.getHeight(), (int)(0xff * ratio));
			canv.drawVertices(VertexMode.TRIANGLES, pt2.length, pt2, 0, target.meshCoords, 0, null, 0, null, 0, 0, paint2);
		}

		// Also closes the alpha layer, compositing the target over the base before the clip and
		// translation are undone.
		canv.restoreToCount(saved);
	}
	/**
	 * Skips null and already-recycled bitmaps, so repeated calls on the same bitmap do nothing.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	public void drawFrame(Canvas canv, int sizeFrmX, int sizeFrmY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2, double alignSum) {
		// Draws nothing when isReady fails or once animating is off.
		if( !isReady( base, target, paint, paint2)) return;
		if( !animating) return;
		
		// Steps 3, 5, 7 and 9 only call checkTimeout and draw nothing new; the drawing steps
		// between them end through onStepEnd.
		switch( stepIndex)
		{
			case 0:
			{
				String title = this.getString( R.string.app_name);
				drawSlideText(canv, title, FaceRectCalcInt.createSquareRect(sizeFrmX, sizeFrmY));
			}
			break;
			
			case 1:
			{
				String title = this.getString( R.string.faceline);
				drawFadeText(canv, title, FaceRectCalcInt.createSquareRect(sizeFrmX, sizeFrmY));
			}
			break;
			
			case 2:
				drawScaledFace(canv, base, target, sizeFrmX, sizeFrmY, true);
				break;
				
			case 3:
				checkTimeout(300);
				break;
				
			case 4:
				drawSlidingFace(canv, base, target, sizeFrmX, sizeFrmY, paint, paint2, true);
				break;
				
			case 5:
				checkTimeout(300);
				break;
				
			case 6:
				// Roles are swapped, so the target face slides in on the right, aligned on its own
				// landmarks.
				drawScaledFace(canv, target, base, sizeFrmX, sizeFrmY, false);
				break;
				
			case 7:
				checkTimeout(300);
				break;
				
			case 8:
				// The paints swap with the faces, so each face keeps the paint it is paired with
				// in the other calls.
				drawSlidingFace(canv, target, base, sizeFrmX, sizeFrmY, paint2, paint, false);
				break;
				
			case 9:
				checkTimeout(600);
				break;
				
			case 10:
			{
				String title = this.getString( R.string.faceline);
				drawCountUp(canv, title, alignSum, FaceRectCalcInt.createSquareRect(sizeFrmX, sizeFrmY));
			}
			break;
		}
	}

	/**
	 * Draws the header with the formatted line and total scores, then both halves; when not
	 * animating, each half stays at the 0.4 blend.
	 */
	@Override
	public void drawSummary(Canvas canv, int sizeFrmX, int sizeFrmY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2, double line, double finalSum)
	{
		if( !isReady( base, target, paint, paint2)) return;

		drawBackground(canv);
		
		String v1 = this.getString(R.string.faceline) + " ";
		v1 = this.formatValue( v1, line);

		String v2 = this.getString(R.string.total) + " ";
		v2 = this.formatValue( v2, finalSum);

		String mainTitle = this.getString(R.string.app_name);
		drawHeader(canv, mainTitle, v1, v2, sizeFrmX, sizeFrmY);
		
		drawSlidingFace(canv, base, target, sizeFrmX, sizeFrmY, paint, paint2, true);
		drawSlidingFace(canv, target, base, sizeFrmX, sizeFrmY, paint2, paint, false);
	}
	
	@Override
	public void drawPreview(Canvas canv, int sizeFrmX, int sizeFrmY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2)
	{
		drawBackground(canv);
	}
	/**
	 * Both halves are drawn before the count-up, so the text lands on top of them.
	 */
	@Override
	public void drawResult(Canvas canv, int sizeFrmX, int sizeFrmY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2, double finalSum)
	{
		if( !isReady( base, target, paint, paint2)) return;

		drawBackground(canv);
		
		drawSlidingFace(canv, base, target, sizeFrmX, sizeFrmY, paint, paint2, true);
		drawSlidingFace(canv, target, base, sizeFrmX, sizeFrmY, paint2, paint, false);
		String mainTitle = this.getString(R.string.faceline);
		drawCountUp(canv, mainTitle, finalSum, FaceRectCalcInt.createSquareRect(sizeFrmX, sizeFrmY));
	}

	/**
	 * Scores how much overlaying the target changes the base rendering. It draws the blended base
	 * mesh on a white 480x120 bitmap and takes sumLinePixel, then composites the target at alpha
	 * 127 and measures again. lastValue is 2500000 / (|sum1 - sum2| + 1000): equal sums give 2500,
	 * and a difference of 4000 gives 500. The +1000 keeps the divisor positive.
	 */
	@Override
	public void drawOverlay(Canvas canv, int sizeFrmX, int sizeFrmY, FaceWarp base, FaceWarp target, Paint paintBase, Paint paintTarget)
	{
		if( !isReady( base, target, paintBase, paintTarget)) return;
		
		FaceRectCalcMirror.createRect(sizeFrmX, sizeFrmY, 0);
		
		// compare line pixel sums before and after overlaying the target face
		RectF rcEntire = new RectF(0,0,480, 120);
		Matrix transformMatrix = new Matrix();
		transformMatrix.reset();
		
		PointF baseMid = new PointF( rcEntire.width() * 0.5f, rcEntire.height() * 0.5f);
		PointF baseEye = base.targetShape.eyeCenter;
		PointF targetEye = target.targetShape.eyeCenter;

		// Moves the base eye center to the bitmap middle, scales so that 1.2 times the landmark 35
		// to 45 distance spans the 480-pixel width, and rotates by minus the face angle about that
		// middle.
		transformMatrix.postTranslate(baseMid.x - baseEye.x, baseMid.y - baseEye.y);
		float baseScale = (float)(rcEntire.width() / (base.targetShape.distance(35, 45) * 1.2));
		transformMatrix.postScale(baseScale, baseScale, baseMid.x, baseMid.y);
		transformMatrix.postRotate(-(float)base.targetShape.angle, baseMid.x, baseMid.y);
		
		Matrix vertexMatrix = new Matrix();
		// Carries the target landmarks onto the base: the eye centers coincide, the 35 to 45
		// distances match, and the angle difference is removed, all pivoting on the base eye.
		vertexMatrix.postTranslate(baseEye.x - targetEye.x, baseEye.y - targetEye.y);
		float ratio = (float)(base.targetShape.distance(35, 45) / target.targetShape.distance(35, 45));
		vertexMatrix.postScale(ratio, ratio, baseEye.x, baseEye.y);
		vertexMatrix.postRotate((float)(base.targetShape.angle - target.targetShape.angle), baseEye.x, baseEye.y);
		
		Bitmap maskImg = Bitmap.createBitmap((int)rcEntire.width(), (int)rcEntire.height(), Config.ARGB_8888);
		Canvas canv2 = new Canvas(maskImg);
		canv2.drawColor(Color.WHITE);

		canv2.save();
		canv2.concat(transformMatrix);
		
		float[] pt1 = base.blendWithMatrix(target, vertexMatrix, 0.5);
		float[] pt2 = target.morphWithMatrix(base, vertexMatrix, 0.5);
		
		canv2.drawVertices(VertexMode.TRIANGLES, pt1.length, pt1, 0, base.meshCoords, 0, null, 0, null, 0, 0, paintBase);
		
		int sum1, sum2;
		
		// The processor must be initialised before the first sumLinePixel call.
		AppState.initProcessor();
		sum1 = AppState.processor.sumLinePixel( maskImg);
		Logger.logDebug("DrawTypeLine!!!!!!!! -> sum1 : " + sum1);
		
		canv2.concat(vertexMatrix);

		canv2.saveLayerAlpha(0, 0, target.bitmap.getWidth(), target.bitmap.getHeight(), (int)(0xff * 0.5));
		canv2.drawVertices(VertexMode.TRIANGLES, pt2.length, pt2, 0, target.meshCoords, 0, null, 0, null, 0, 0, paintTarget);
		
		// Closes the alpha layer so the target is composited into maskImg; until then sum2 would
		// still see only the base.
		canv2.restore();

		sum2 = AppState.processor.sumLinePixel( maskImg);
		Logger.logDebug("DrawTypeLine!!!!!!!! -> sum2 : " + sum2);

		lastValue = 2500000D / (Math.abs(sum1 - sum2) + 1000);
		
		Logger.logDebug(" sum count : " + lastValue);
	}
	
	@Override
	public void onStepEnd()
	{
		// Passes STAGE_COUNT, which equals the number of cases drawFrame handles.
		advanceStep( STAGE_COUNT);
	}
}
