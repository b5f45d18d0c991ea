/*
 * Draws the eye comparison as a seven-step animation: the app name slides in, a label fades in,
 * the source face fades into rect 0, the destination face fades into rect 2, the overlaid blend
 * grows to an even mix in rect 1, a 600 ms wait, then a score count-up. Each face is framed so
 * 1.25 times the distance between shape points 35 and 45 fills its rect's width. drawFrame picks
 * the step from stepIndex and draws only while animating; drawSummary and drawResult draw all
 * parts at once, with drawResult ending on the count-up.
 */
package com.evmelio.face.mixo.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evmelio.face.mixo.R;
import com.evmelio.face.mixo.util.FaceRectCalc;
import com.evmelio.face.mixo.util.FaceRectCalcInt;
import com.evmelio.face.mixo.util.FaceWarp;

public class EyeRenderer extends BaseRenderer {

    static final int STEP_COUNT = 7;
    /**
     * e.g. a 400 px rect and an 80 px point distance give 400 / (80 × 1.25) = scale 4.
     */
    static final double FACE_SCALE = 1.25;

    public EyeRenderer( Bitmap bitmap, Context context ) {
        super( bitmap, context );
    }

    /**
     * Scratch transform shared by drawSingleFace and drawBlendFaces, reset before each use.
     */
    Matrix matrix = new Matrix();

    @Override
    public void onStepEnd() {
        advanceStep( STEP_COUNT );
    }

    /**
     * During a run fades one face into rcDest over 800 ms, e.g. alpha 127 at 400 ms, then ends the
     * step; outside a run it draws at full alpha. The eye center sits at 50% across and 55% down,
     * levelled by rotating through minus the face angle.
     */
    private void drawSingleFace( Canvas canvas, FaceWarp warp, RectF rcDest ) {

        long curTime = System.currentTimeMillis();
        long diff = curTime - startTime;

        int cnt = canvas.save();
        canvas.clipRect( rcDest );

        drawBackground( canvas );

        canvas.translate( rcDest.left, rcDest.top );

        // A fresh Paint per call, so the alpha set here leaves the shared text paint from getPaint
        // untouched.
        Paint paint = new Paint();

        if ( animating ) {
            if ( diff > 800 ) {
                paint.setAlpha( 255 );
                onStepEnd();
            } else {
                int alpha = (int) (diff / 800.0 * 255);
                paint.setAlpha( alpha );
            }
        }
        else {
            paint.setAlpha( 255 );
        }

        matrix.reset();

        PointF pnt = new PointF( rcDest.width() * 0.5f,
                rcDest.height() * 0.55f );
        PointF eyecenter = warp.targetShape.eyeCenter;

        matrix.postTranslate( pnt.x - eyecenter.x, pnt.y - eyecenter.y );
        float refScale = (float) (rcDest.width() / (warp.targetShape.distance( 35, 45 ) * FACE_SCALE ));
        matrix.postScale( refScale, refScale, pnt.x, pnt.y );
        matrix.postRotate( (float) -warp.targetShape.angle, pnt.x, pnt.y );

        canvas.concat( matrix );
        canvas.drawBitmap( warp.bitmap, 0, 0, paint );

        canvas.restoreToCount( cnt );
    }

    /**
     * Overlays both faces in rect 1 with drawSingleFace's framing, the destination face mapped
     * onto the source by alignMatrix and drawn in an alpha layer on top. While animating the mix
     * ramps linearly from 0 to 0.5 over 1500 ms, e.g. 750 ms gives 0.25; past that and outside a
     * run it stays 0.5.
     */
    private void drawBlendFaces( Canvas canvas, int w, int h, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp0, Paint mp1 ) {

        double blendRate = 0.5;

        long curTime = System.currentTimeMillis();
        long diff = curTime - startTime;

        if ( animating ) {

            if ( diff > 1500 ) {
                onStepEnd();
            }
            else {
                //Set rate
                blendRate = 0.5 * ( diff / 1500.0 );
            }

            // Runs only during a run; for non-negative elapsed time the formula already keeps the
            // value between 0 and 0.5.
            if ( blendRate < 0.0 ) blendRate = 0.0;
            if ( blendRate > 1.0 ) blendRate = 1.0;
        }

        RectF rcDest = FaceRectCalc.createRect( w, h, 1 );

        int cnt = canvas.save();
        canvas.clipRect( rcDest );

        drawBackground( canvas );
        canvas.translate( rcDest.left, rcDest.top );

        matrix.reset();

        PointF pnt = new PointF( rcDest.width() * 0.5f, rcDest.height() * 0.55f );
        PointF eyecenter0 = srcWarp.targetShape.eyeCenter;
        PointF eyecenter1 = dstWarp.targetShape.eyeCenter;

        matrix.postTranslate( pnt.x - eyecenter0.x, pnt.y - eyecenter0.y );
        float refScale = (float) (rcDest.width() / ( srcWarp.targetShape.distance( 35, 45 ) * FACE_SCALE));
        matrix.postScale( refScale, refScale, pnt.x, pnt.y );
        matrix.postRotate( (float) -srcWarp.targetShape.angle, pnt.x, pnt.y );

        Matrix alignMatrix = new Matrix();
        alignMatrix.postTranslate( eyecenter0.x - eyecenter1.x, eyecenter0.y - eyecenter1.y );
        refScale = (float) (srcWarp.targetShape.distance( 35, 45 ) / dstWarp.targetShape.distance( 35, 45 ));
        alignMatrix.postScale( refScale, refScale, eyecenter0.x, eyecenter0.y );
        alignMatrix.postRotate( (float) (srcWarp.targetShape.angle - dstWarp.targetShape.angle), eyecenter0.x, eyecenter0.y );

        // Applied before either mesh is drawn so the bottom face lands in rect coordinates;
        // alignMatrix is added only afterwards, so it moves the top face alone.
        canvas.concat( matrix );

        float bottomFaceVerts[] = srcWarp.blendWithMatrix( dstWarp, alignMatrix, blendRate );
        float topFaceVerts[] = dstWarp.morphWithMatrix( srcWarp, alignMatrix, 1.0 - blendRate );

        //draw bottom face - prev

        canvas.drawVertices(Canvas.VertexMode.TRIANGLES,
                bottomFaceVerts.length, bottomFaceVerts, 0, srcWarp.meshCoords, 0,
                null, 0, null, 0, 0, mp0 );

        canvas.concat( alignMatrix );

        // Layer alpha is blendRate times 255, at most 127 here, so the destination face is at most
        // about half opaque; restoreToCount pops this layer and the earlier save together.
        canvas.saveLayerAlpha( 0, 0, dstWarp.bitmap.getWidth(), dstWarp.bitmap.getHeight(), (int) (blendRate * 255) );

        //draw top face -  current

        canvas.drawVertices( Canvas.VertexMode.TRIANGLES,
                topFaceVerts.length, topFaceVerts, 0, dstWarp.meshCoords, 0,
                null, 0, null, 0, 0, mp1 );

        canvas.restoreToCount( cnt );
    }

    @Override
    public void drawFrame( Canvas canvas, int w, int h, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp0, Paint mp1, double blendRate ) {

        //safety check
        if ( !isReady( srcWarp, dstWarp, mp0, mp1 ) ) return;

        // Drawing steps end themselves after 800 and 900 ms for the text, 800 ms per face fade and
        // 1500 ms for the blend and the count-up, while step 5 only waits 600 ms; nothing is drawn
        // when not animating.
        if ( animating ) {
            switch ( stepIndex ) {
                case 0: {
                    Rect rcTitle = FaceRectCalcInt.createSquareRect( w, h );
                    drawSlideText( canvas, getString(R.string.app_name), rcTitle );
                    break;
                }
                case 1: {
                    Rect rcTitle = FaceRectCalcInt.createSquareRect( w, h );
                    drawFadeText( canvas, getString(R.string.eye), rcTitle );
                    break;
                }
                case 2: {
                    RectF rcSrc = FaceRectCalc.createRect( w, h, 0 );
                    drawSingleFace( canvas, srcWarp, rcSrc );
                    break;
                }
                case 3: {
                    RectF rcDst = FaceRectCalc.createRect( w, h, 2 );
                    drawSingleFace( canvas, dstWarp, rcDst );
                    break;
                }
                case 4: {
                    drawBlendFaces( canvas, w, h, srcWarp, dstWarp, mp0, mp1 );
                    break;
                }
                case 5: {
                    checkTimeout( 600 );
                    break;
                }
                case 6: {
                    Rect rcTitle = FaceRectCalcInt.createSquareRect( w, h );
                    // blendRate is the score the count-up shows.
                    drawCountUp( canvas, getString(R.string.eye), blendRate, rcTitle );
                }

            }
        }
    }

    /**
     * Draws the header with the app name, the eye points and the total points, then both single
     * faces and the blend, with no count-up.
     */
    @Override
    public void drawSummary(Canvas canvas, int w, int h, FaceWarp src, FaceWarp dst, Paint mp0, Paint mp1, double basicPoint, double totalPoint) {

        if ( !isReady( src, dst, mp0, mp1 ) ) return;

        drawBackground( canvas );

        String footer = formatValue( getString( R.string.eye ) + " ", basicPoint );
        String totalText = formatValue( getString(R.string.total) + " ", totalPoint );

        drawHeader( canvas, getString(R.string.app_name), footer, totalText, w, h );

        //Draw side-to-side image
        RectF rcSrc = FaceRectCalc.createRect( w, h, 0 );
        RectF rcDst = FaceRectCalc.createRect( w, h, 2 );
        drawSingleFace( canvas, src, rcSrc );
        drawSingleFace( canvas, dst, rcDst );

        //Draw Blend
        drawBlendFaces( canvas, w, h, src, dst, mp0, mp1 );
    }

    //draw a textured background without images
    @Override
    public void drawPreview( Canvas canvas, int w, int h, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp0, Paint mp1 ) {
        drawBackground( canvas );
    }

    /**
     * Draws both single faces and the blend, then the count-up in the square rect showing
     * blendRate as the score.
     */
    @Override
    public void drawResult( Canvas canvas, int w, int h, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp0, Paint mp1, double blendRate ) {

        if ( !isReady( srcWarp, dstWarp, mp0, mp1 ) ) return;

        drawBackground( canvas );

        //Draw side-to-side image
        RectF rcSrc = FaceRectCalc.createRect( w, h, 0 );
        RectF rcDst = FaceRectCalc.createRect( w, h, 2 );
        drawSingleFace( canvas, srcWarp, rcSrc );
        drawSingleFace( canvas, dstWarp, rcDst );

        //Draw Blend
        drawBlendFaces( canvas, w, h, srcWarp, dstWarp, mp0, mp1 );

        //Draw basic point
        Rect rcTitle = FaceRectCalcInt.createSquareRect( w, h );
        drawCountUp( canvas, getString(R.string.eye), blendRate, rcTitle );
    }
}
