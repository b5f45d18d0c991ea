/*
 * Draws a half-and-half face mix in which each half of one rect shows both faces warped halfway
 * toward each other. The left half fades the target in over the base, and the right half fades the
 * base in over the target. A later step renders the full blend offscreen between two mapped
 * landmarks, feathers its side edges with blurred erasing strokes, and composites it over the
 * halves. drawFrame walks eight steps: title, subtitle, left half, pause, right half, blend, pause
 * and count-up. The drawing steps call onStepEnd themselves. computeMismatch scores vertical
 * landmark differences apart from drawing.
 */
package com.evmelio.face.mixo.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Canvas.VertexMode;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.velvitia.base.faceinfo.FaceShape;
import com.evmelio.face.mixo.R;
import com.evmelio.face.mixo.util.FaceRectCalcInt;
import com.evmelio.face.mixo.util.FaceRectCalcSimple;
import com.evmelio.face.mixo.util.FaceWarp;

public class SplitFaceEffect extends BaseRenderer
{
	static final double BLEND_RATIO = 0.3d;
	static final int STAGE_COUNT = 8;
	
	Matrix transformMatrix = new Matrix();
	Matrix vertexMatrix = new Matrix();

	public SplitFaceEffect(Bitmap faceImg, Context context) {
		super(faceImg, context);
	}
	/**
	 * Clips to the left or right half of the FaceRectCalcSimple rect but aligns the faces on the
	 * full rect, so the two halves line up at the seam. The overlay alpha is 0xff*0.3*ratio. While
	 * animating, ratio ramps from 0 to 1 over 700 ms, so 350 ms gives alpha 38. Otherwise ratio is
	 * 1, giving alpha 76.
	 */
	private void drawHalfFace(Canvas canv, int sizeX, int sizeY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2, boolean leftSide)
	{
		long now = System.currentTimeMillis();
		long playTime = now - startTime;

		RectF rcFull = FaceRectCalcSimple.createRect(sizeX, sizeY, 0);
		// Both halves use the same midpoint, so they share one edge even when the width is odd.
		RectF rcHalf = leftSide ? new RectF(rcFull.left, rcFull.top, rcFull.left+rcFull.width()/2, rcFull.bottom) : new RectF(rcFull.left+rcFull.width()/2, rcFull.top, rcFull.right, rcFull.bottom);

		double ratio = 1;
		if( animating) {
			double maxTime = 700;
			ratio = playTime / maxTime;
			if( ratio < 0) ratio = 0;
			if( ratio > 1) ratio = 1;
			// onStepEnd runs before drawing, so the completing frame still draws at full overlay.
			if( ratio >= 1)
			{
				onStepEnd();
			}
		}
		
		int saved = canv.save();
		canv.clipRect(rcHalf);

		drawBackground(canv);

		canv.translate(rcFull.left, rcFull.top);
		
		transformMatrix.reset();
		vertexMatrix.reset();

		alignFaces(transformMatrix, vertexMatrix, rcFull, base, target, base.targetShape.distance(1, 13) * 1.8, 0.5f, 0.43f);
		
		canv.concat(transformMatrix);

		// Both meshes are warped halfway toward each other, so the two halves differ only in which
		// face is on top.
		float[] pt1 = base.blendWithMatrix(target, vertexMatrix, 0.5d);
		float[] pt2 = target.morphWithMatrix(base, vertexMatrix, 0.5d);

		if( leftSide)
		{
			canv.drawVertices(VertexMode.TRIANGLES, pt1.length, pt1, 0, base.meshCoords, 0, null, 0, null, 0, 0, paint);
			
			canv.concat(vertexMatrix);
			canv.saveLayerAlpha(0, 0, target.bitmap.getWidth(), target.bitmap.getHeight(), (int)(0xff * 0.3 * ratio));
			canv.drawVertices(VertexMode.TRIANGLES, pt2.length, pt2, 0, target.meshCoords, 0, null, 0, null, 0, 0, paint2);
		}
		else
		{
			// Saved separately so that vertexMatrix applies only to the target mesh; the base mesh
			// drawn next needs the plain face alignment.
			int saved2 = canv.save();
			canv.concat(vertexMatrix);
			canv.drawVertices(VertexMode.TRIANGLES, pt2.length, pt2, 0, target.meshCoords, 0, null, 0, null, 0, 0, paint2);
			canv.restoreToCount(saved2);

			canv.saveLayerAlpha(0, 0, base.bitmap.getWidth(), base.bitmap.getHeight(), (int)(0xff * 0.3 * ratio));
			canv.drawVertices(VertexMode.TRIANGLES, pt1.length, pt1, 0, base.meshCoords, 0, null, 0, null, 0, 0, paint);
		}

		// Also closes the alpha layer, compositing the top face before the half clip is dropped.
		canv.restoreToCount(saved);
	}
	/**
	 * Renders the full 50/50 blend into a temporary bitmap, fades its left and right edges, and
	 * draws it at rcDest. The bitmap spans from mapped landmark 31 to mapped landmark 41
	 * horizontally and covers the full rect height. Mapped landmark 41 must lie right of 31;
	 * otherwise the width is not positive and createBitmap throws. The step ends on the first
	 * frame it runs.
	 */
	private void drawBlendedFace(Canvas canv, int sizeX, int sizeY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2)
	{
		RectF rcFull = FaceRectCalcSimple.createRect(sizeX, sizeY, 0);

		transformMatrix.reset();
		vertexMatrix.reset();

		alignFaces(transformMatrix, vertexMatrix, rcFull, base, target, base.targetShape.distance(1, 13) * 1.8, 0.5f, 0.43f);

		double blendRate = 0.5d;
		
		RectF rcDest = mapFaceBounds(rcFull, transformMatrix, base);
		
		Bitmap bitm = Bitmap.createBitmap((int)rcDest.width(), (int)rcDest.height(), Config.ARGB_8888);
		Canvas canv2 = new Canvas(bitm);
		int sc = canv2.save();
		
		// Mapped point 31 goes to offscreen x 0, and the bitmap is drawn at rcDest.left. For
		// example, with rcFull.left 40 and pt[0] 100: rcDest.left is 140, offscreen x is 0, and
		// the bitmap is drawn at 140, so the point lands at 140.
		canv2.translate(rcFull.left - rcDest.left, 0);
		canv2.concat(transformMatrix);
		
		float[] pt1 = base.blendWithMatrix(target, vertexMatrix, blendRate);
		float[] pt2 = target.morphWithMatrix(base, vertexMatrix, blendRate);

		canv2.drawVertices(VertexMode.TRIANGLES, pt1.length, pt1, 0, base.meshCoords, 0, null, 0, null, 0, 0, paint);
		
		canv2.concat(vertexMatrix);
		
		canv2.saveLayerAlpha(0, 0, target.bitmap.getWidth(), target.bitmap.getHeight(), (int)(0xff * 0.5));
		canv2.drawVertices(VertexMode.TRIANGLES, pt2.length, pt2, 0, target.meshCoords, 0, null, 0, null, 0, 0, paint2);
		
		// restore
		canv2.restoreToCount(sc);

		// composite effect
		{
			// The paths are in bitmap pixels, which is why the canvas transform was restored
			// before this block. There are two passes: first a stroke 40% of the width, blurred by
			// half its width, then one 15% wide, blurred by 60% of it. For a width of 200, that is
			// 80 blurred by 40, then 30 blurred by 18.
			Path pLeft = buildSplitPath(rcDest, true);
			Path pRight = buildSplitPath(rcDest, false);
			float strokeWidth = rcDest.width() * 0.4f;
			float blurRadius = strokeWidth * 0.5f;
			drawFeatherMask(canv2, pLeft, pRight, strokeWidth, blurRadius);
			strokeWidth = rcDest.width() * 0.15f;
			blurRadius = strokeWidth * 0.60f;
			drawFeatherMask(canv2, pLeft, pRight, strokeWidth, blurRadius);
		}
		
		int saved2 = canv.save();
		canv.clipRect(rcDest);
		canv.drawBitmap(bitm, rcDest.left, rcDest.top, null);
		canv.restoreToCount(saved2);
		
		// The bitmap was drawn synchronously just above, so it can be recycled here.
		bitm.recycle();
		
		onStepEnd();
	}
	/**
	 * DST_OUT with white paint removes destination alpha under the stroke, and the blur makes that
	 * removal fade gradually. The strokes run along the bitmap edges, so half of each falls
	 * outside and only the inner half erases.
	 */
	private void drawFeatherMask(Canvas canv, Path pathLeft, Path pathRight, float strokeWidth, float blurRadius)
	{
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setStrokeWidth(strokeWidth);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setColor(Color.WHITE);

		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		BlurMaskFilter blur = new BlurMaskFilter(blurRadius, Blur.NORMAL);
		p.setMaskFilter(blur);
		
		canv.drawPath(pathLeft, p);
		canv.drawPath(pathRight, p);
	}

	/**
	 * Maps landmarks 31 and 41 through mat and uses their x values, shifted by rcFull.left, as the
	 * horizontal bounds. The mapped y values are ignored, and the rect keeps rcFull's top and
	 * bottom.
	 */
	private RectF mapFaceBounds(RectF rcFull, Matrix mat, FaceWarp face)
	{
		FaceShape shape = face.targetShape;
		float xs = shape.getPoint(31).x;
		float xe = shape.getPoint(41).x;
		float[] pt = new float[] { xs, shape.getPoint(31).y, xe, shape.getPoint(41).y };
		mat.mapPoints(pt);
		return new RectF(rcFull.left + pt[0], rcFull.top, rcFull.left + pt[2], rcFull.bottom);
	}
	/**
	 * Returns a vertical line along x = 0 or x = width, in the bitmap's own pixels.
	 */
	private Path buildSplitPath(RectF rcDest, boolean left)
	{
		Path p = new Path();
		if( left)
		{
			p.moveTo(0, 0);
			p.lineTo(0, rcDest.height());
		}		
		else
		{
			p.moveTo(rcDest.width(), 0);
			p.lineTo(rcDest.width(), rcDest.height());
		}
		return p;
	}
	@Override
	public void drawFrame(Canvas canv, int sizeFrmX, int sizeFrmY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2, double alignSum)
	{
		if( !animating) return;
		// Cases 0 to 7 match STAGE_COUNT. Steps 3 and 6 only call checkTimeout, and step 5 draws
		// the blend for a single frame.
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
				String title = this.getString( R.string.halfmix);
				drawFadeText(canv, title, FaceRectCalcInt.createSquareRect(sizeFrmX, sizeFrmY));
			}
			break;
			
			case 2:
				drawHalfFace(canv, sizeFrmX, sizeFrmY, base, target, paint, paint2, true);
				break;
				
			case 3:
				checkTimeout(300);
				break;
				
			case 4:
				drawHalfFace(canv, sizeFrmX, sizeFrmY, base, target, paint, paint2, false);
				break;
				
			case 5:
				drawBlendedFace(canv, sizeFrmX, sizeFrmY, base, target, paint, paint2);
				break;
				
			case 6:
				checkTimeout(500);
				break;
				
			case 7:
			{
				String title = this.getString( R.string.halfmix);
				drawCountUp(canv, title, alignSum, FaceRectCalcInt.createSquareRect(sizeFrmX, sizeFrmY));
			}
			break;
		}
	}
	
	@Override
	public void drawSummary(Canvas canv, int sizeFrmX, int sizeFrmY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2, double half, double finalSum)
	{
		if( !isReady( base, target, paint, paint2)) return;

		drawBackground(canv);
		
		String v1 = this.getString(R.string.halfmix) + " ";
		v1 = this.formatValue( v1, half);

		String v2 = this.getString(R.string.total) + " ";
		v2 = this.formatValue( v2, finalSum);
		
		String mainTitle = this.getString(R.string.app_name);
		drawHeader(canv, mainTitle, v1, v2, sizeFrmX, sizeFrmY);
		
		// The halves are drawn before the blend so that the feathered blend covers the seam.
		drawHalfFace(canv, sizeFrmX, sizeFrmY, base, target, paint, paint2, true);
		drawHalfFace(canv, sizeFrmX, sizeFrmY, base, target, paint, paint2, false);
		drawBlendedFace(canv, sizeFrmX, sizeFrmY, base, target, paint, paint2);
	}
	
	@Override
	public void drawPreview(Canvas canv, int sizeFrmX, int sizeFrmY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2)
	{
		drawBackground(canv);
	}
	@Override
	public void drawResult(Canvas canv, int sizeFrmX, int sizeFrmY, FaceWarp base, FaceWarp target, Paint paint, Paint paint2, double finalSum)
	{
		if( !isReady( base, target, paint, paint2)) return;

		drawBackground(canv);
		
		drawHalfFace(canv, sizeFrmX, sizeFrmY, base, target, paint, paint2, true);
		drawHalfFace(canv, sizeFrmX, sizeFrmY, base, target, paint, paint2, false);
		drawBlendedFace(canv, sizeFrmX, sizeFrmY, base, target, paint, paint2);
		
		String mainTitle = this.getString(R.string.halfmix);
		drawCountUp(canv, mainTitle, finalSum, FaceRectCalcInt.createSquareRect(sizeFrmX, sizeFrmY));
	}

	@Override
	public void onStepEnd()
	{
		advanceStep(STAGE_COUNT);
	}
	
	// sums the vertical offsets of selected landmarks after aligning both faces
	public double computeMismatch(FaceWarp base, FaceWarp target)
	{
		// A fixed 640x800 frame keeps the score independent of the screen size.
		RectF rcEntire = new RectF(0,0,640,800);
		Matrix transformMatrix = new Matrix();
		Matrix vertexMatrix = new Matrix();

		alignFaces( transformMatrix, vertexMatrix, rcEntire, base, target, base.targetShape.distance(1, 13) * 1.8, 0.5f, 0.43f);

		// vertexMatrix now maps with itself first, then transformMatrix, as drawing concatenates
		// them. pt2 gets both, pt1 gets only transformMatrix.
		vertexMatrix.postConcat(transformMatrix);
		
		FaceShape shape1 = base.targetShape;
		FaceShape shape2 = target.targetShape;
		
		// pt2 is sized from shape2 but filled using shape1's count, so shape2 must have at least
		// as many points as shape1.
		float[] pt1 = new float[ shape1.points.size() * 2];
		float[] pt2 = new float[ shape2.points.size() * 2];

		for( int i =0; i<shape1.points.size(); i++)
		{
			// getPoint is addressed from 1, so array slot i holds landmark i+1.
			pt1[i*2 + 0] = shape1.getPoint(i+1).x;
			pt1[i*2 + 1] = shape1.getPoint(i+1).y;
			pt2[i*2 + 0] = shape2.getPoint(i+1).x;
			pt2[i*2 + 1] = shape2.getPoint(i+1).y;
		}

		transformMatrix.mapPoints(pt1);
		vertexMatrix.mapPoints(pt2);
		
		// These are 1-based landmark numbers, compared against i+1 below.
		int[] mask = new int[]{ 49,50,51,52,53,54,55,56,57,58,59,60, 62,69,70,71,72};
		double sum = 0;
		for( int i =0; i<shape1.points.size(); i++)
		{
			boolean bFind = false;
			for( int k=0; k<mask.length; k++)
				if( mask[k] == i+1)
					bFind = true;
			
			if( bFind)
			{
				float y1 = pt1[i*2 + 1];
				float y2 = pt2[i*2 + 1];
				// Only y is compared; horizontal offsets do not count.
				sum += Math.abs(y1 - y2);
			}
		}
		
		// The constant sets a floor: perfectly matching landmarks return 1300, and a summed offset
		// of 25 gives 1350.
		return (sum + 650.0) * 2;
	}
}
