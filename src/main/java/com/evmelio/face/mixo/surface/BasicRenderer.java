/*
 * Draws the basic comparison as a seven-step animation: the app name slides in, a label fades in,
 * a 400 ms wait, both faces side by side, a 1200 ms wait, a mesh blend of the two faces, then a
 * score count-up. While animating, drawFrame picks the step from stepIndex; otherwise it draws the
 * finished composite through drawResult, and drawSummary swaps the count-up for a header with
 * formatted points. Each step ends through onStepEnd and advanceStep, and the one matrix field is
 * reset before each use by drawBlend and drawFace.
 */
package com.evmelio.face.mixo.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.evmelio.face.mixo.R;
import com.evmelio.face.mixo.util.FaceRectCalcInt;
import com.evmelio.face.mixo.util.FaceWarp;

public class BasicRenderer extends BaseRenderer {

    static final int STEP_COUNT = 7;

    /**
     * Scratch transform shared by drawBlend and drawFace; each resets it before building, so it
     * carries nothing between calls.
     */
    Matrix matrix = new Matrix();

    public BasicRenderer( Bitmap bitmap, Context context ) {
        super( bitmap, context );
    }

    @Override
    public void onStepEnd() {
        advanceStep( STEP_COUNT );
    }

    /**
     * The canvas transform puts the source face's eye center at 50% across and 45% down rcDest,
     * scaled so 1.35 times the distance between shape points 1 and 13 spans the width; alignMatrix
     * then maps the destination face onto the source. The source mesh is drawn first with mp1, the
     * destination mesh on top in a layer whose alpha is blendRate times 255, e.g. 0.5 gives 127.
     */
    private void drawBlend(Canvas canvas, Rect rcDest, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp1, Paint mp2 ) {

        // Used as is outside a run, so summary and result frames show an even mix.
        double blendRate = 0.5;

        //Animation logic
        if ( animating ) {

            long curTime = System.currentTimeMillis();
            long diff = curTime - startTime;

            if ( diff > 1500 ) {
                onStepEnd();
            }
            else {
                //Set rate
                blendRate  = diff % 1000 / 1000.0;
                // The rate rises over each even second and falls over each odd one, climbing from
                // 0 toward 1 and back down to 0.5 at 1500 ms; e.g. 300 ms gives 0.3 and 1200 ms
                // gives 1 - 0.2 = 0.8.
                if ( (int) (diff / 1000 ) % 2 != 0 ) blendRate = 1.0 - blendRate;
                if ( blendRate < 0.0 ) blendRate = 0.0;
                if ( blendRate >= 1.0 ) blendRate = 1.0;
            }

        }

        int cnt = canvas.save();
        canvas.clipRect( rcDest );

        drawBackground( canvas );

        canvas.translate( rcDest.left, rcDest.top );

        PointF pnt = new PointF( rcDest.width() * 0.5f, rcDest.height() * 0.45f );
        PointF eyecenter0 = srcWarp.targetShape.eyeCenter;
        PointF eyecenter1 = dstWarp.targetShape.eyeCenter;

        matrix.reset();
        matrix.postTranslate( pnt.x - eyecenter0.x, pnt.y - eyecenter0.y );
        float refScale = (float) (rcDest.width() / (srcWarp.targetShape.distance( 1, 13 ) * 1.35));
        matrix.postScale( refScale, refScale, pnt.x, pnt.y );
        matrix.postRotate( (float) -srcWarp.targetShape.angle, pnt.x, pnt.y );
        canvas.concat( matrix );

        Matrix alignMatrix = new Matrix();
        alignMatrix.postTranslate( eyecenter0.x - eyecenter1.x, eyecenter0.y - eyecenter1.y );
        refScale = (float) (srcWarp.targetShape.distance(35, 45) / dstWarp.targetShape.distance( 35, 45 ));
        alignMatrix.postScale( refScale, refScale, eyecenter0.x, eyecenter0.y );
        alignMatrix.postRotate( (float) (srcWarp.targetShape.angle - dstWarp.targetShape.angle), eyecenter0.x, eyecenter0.y );

        float bottomFaceVerts[] = srcWarp.blendWithMatrix( dstWarp, alignMatrix, blendRate );
        float topFaceVerts[] = dstWarp.morphWithMatrix( srcWarp, alignMatrix, 1.0 - blendRate );

        //draw bottom face - prev

        canvas.drawVertices(Canvas.VertexMode.TRIANGLES,
                bottomFaceVerts.length, bottomFaceVerts, 0, srcWarp.meshCoords, 0,
                null, 0, null, 0, 0, mp1 );

        // Concatenated only after the bottom face, so the top face's mesh, drawn in destination
        // image coordinates, lands over the source face.
        canvas.concat( alignMatrix );

        // The layer bounds are the destination bitmap's size in the now-aligned coordinates;
        // restoreToCount below pops this layer along with the earlier save, compositing the top
        // face at the layer alpha.
        canvas.saveLayerAlpha( 0, 0, dstWarp.bitmap.getWidth(), dstWarp.bitmap.getHeight(), (int) (blendRate * 255) );

        //draw top face -  current

        canvas.drawVertices( Canvas.VertexMode.TRIANGLES,
                topFaceVerts.length, topFaceVerts, 0, dstWarp.meshCoords, 0,
                null, 0, null, 0, 0, mp2 );

        canvas.restoreToCount( cnt );
    }

    /**
     * Ends the step on the same frame it draws, so during a run the side-by-side view is a
     * one-frame step; after pause finished is true and the call changes nothing.
     */
    private void drawFaces( Canvas canvas, int w, int h, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp0, Paint mp1 ) {
        Rect rcSrc = FaceRectCalcInt.createRect( w, h, 0 );
        Rect rcDst = FaceRectCalcInt.createRect( w, h, 1 );
        drawFace( canvas, rcSrc, srcWarp );
        drawFace( canvas, rcDst, dstWarp );
        onStepEnd();
    }

    /**
     * Puts the face's eye center at 50% across and 30% down rcDest, scales so the distance between
     * shape points 1 and 13 spans the width, rotates by minus the face angle, and draws the whole
     * bitmap clipped to the rect.
     */
    private void drawFace( Canvas canvas, Rect rcDest, FaceWarp warp ) {

        com.velvitia.base.faceinfo.FaceShape faceShape = warp.targetShape;

        int cnt = canvas.save();
        canvas.clipRect( rcDest );
        drawBackground( canvas );

        canvas.translate( rcDest.left, rcDest.top );

        matrix.reset();

        PointF pnt = new PointF( rcDest.width() * 0.5f, rcDest.height() * 0.3f );
        PointF eyecenter = faceShape.eyeCenter;

        matrix.postTranslate( pnt.x - eyecenter.x, pnt.y - eyecenter.y );
        float refScale = (float) (rcDest.width() / faceShape.distance( 1, 13 ));
        matrix.postScale( refScale, refScale, pnt.x, pnt.y );
        matrix.postRotate( (float) -faceShape.angle, pnt.x, pnt.y );

        canvas.concat(matrix);
        canvas.drawBitmap( warp.bitmap, 0, 0, null );

        canvas.restoreToCount( cnt );
    }

    @Override
    public void drawFrame( Canvas canvas, int w, int h, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp0, Paint mp1, double blendRate ) {

        //safety check
        if ( !isReady( srcWarp, dstWarp, mp0, mp1 ) ) return;

        // Rect index 2 holds the blend, while drawFaces uses indexes 0 and 1 for the single faces.
        Rect rcBlend = FaceRectCalcInt.createRect( w, h, 2 );

        if ( animating ) {

            // Steps 2 and 4 draw nothing and only wait; steps 0, 1, 5 and 6 end once 800, 900,
            // 1500 and 1500 ms pass, and step 3 ends on its first frame.
            switch ( stepIndex ) {
                case 0: {
                    Rect rcTitle = FaceRectCalcInt.createSquareRect( w, h );
                    drawSlideText( canvas, getString(R.string.app_name), rcTitle );
                    break;
                }
                case 1: {
                    Rect rcTitle = FaceRectCalcInt.createSquareRect( w, h );
                    drawFadeText( canvas, getString(R.string.basic), rcTitle );
                    break;
                }
                //milestones
                case 2: {
                    checkTimeout( 400 ); //wait untill a certain interval passes
                    break;
                }
                case 3: {
                    drawFaces( canvas, w, h, srcWarp, dstWarp, mp0, mp1 );
                    break;
                }
                case 4: {
                    checkTimeout( 1200 ); //wait untill a certain interval passes
                    break;
                }
                case 5: {
                    drawBlend( canvas, rcBlend, srcWarp, dstWarp, mp0, mp1 );
                    break;
                }
                case 6: {
                    Rect rcTitle = FaceRectCalcInt.createSquareRect( w, h );
                    // blendRate is the number the count-up shows, truncated to an integer.
                    drawCountUp( canvas, getString(R.string.basic), blendRate, rcTitle );
                    break;
                }
            }

        }
        else {
            drawResult( canvas, w, h, srcWarp, dstWarp, mp0, mp1, blendRate );
        }
    }

    /**
     * Draws the header with the app name, the basic points and the total points, then both faces
     * and the blend at an even mix.
     */
    @Override
    public void drawSummary( Canvas canvas, int w, int h, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp0, Paint mp1, double basicPoint, double totalPoint ) {

        if ( !isReady( srcWarp, dstWarp, mp0, mp1 ) ) return;

        drawBackground( canvas );

        String footer = formatValue( getString( R.string.basic ) + " ", basicPoint );
        String totalText = formatValue( getString(R.string.total) + " ", totalPoint );

        drawHeader( canvas, getString(R.string.app_name), footer, totalText, w, h );

        //Draw side-to-side image
        drawFaces( canvas, w, h, srcWarp, dstWarp, mp0, mp1 );

        //Draw Blend
        Rect rcBlend = FaceRectCalcInt.createRect( w, h, 2 );
        drawBlend( canvas, rcBlend, srcWarp, dstWarp, mp0, mp1 );
    }

    //draw a textured background without images
    @Override
    public void drawPreview( Canvas canvas, int w, int h, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp0, Paint mp1 ) {
        if ( !isReady( srcWarp, dstWarp, mp0, mp1 ) ) return;
        drawBackground( canvas );
    }

    /**
     * Draws both faces and the even blend, then the count-up in the square rect showing blendRate
     * as the score.
     */
    @Override
    public void drawResult( Canvas canvas, int w, int h, FaceWarp srcWarp, FaceWarp dstWarp, Paint mp0, Paint mp1, double blendRate ) {

        if ( !isReady( srcWarp, dstWarp, mp0, mp1 ) ) return;

        drawBackground( canvas );

        //Draw side-to-side image
        drawFaces( canvas, w, h, srcWarp, dstWarp, mp0, mp1 );

        //Draw Blend
        Rect rcBlend = FaceRectCalcInt.createRect( w, h, 2 );
        drawBlend( canvas, rcBlend, srcWarp, dstWarp, mp0, mp1 );

        //Draw basic point
        Rect rcTitle = FaceRectCalcInt.createSquareRect( w, h );
        drawCountUp( canvas, getString(R.string.basic), blendRate, rcTitle );
    }
}
