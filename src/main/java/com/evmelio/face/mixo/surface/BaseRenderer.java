/*
 * Base for renderers that draw a timed, multi-step animation comparing two warped faces onto a
 * canvas. startAnimation sets animating, clears finished and stamps startTime. Each draw helper
 * measures elapsed time from startTime and, when its duration passes, calls the subclass's
 * onStepEnd, which in the shown subclasses calls advanceStep to bump stepIndex and restamp
 * startTime until pause stops the run. The text and face helpers clip to a target rect, paint the
 * background in untranslated canvas coordinates, translate into the rect, and finally restore the
 * canvas to its saved count. One lazily created Paint is shared and re-styled by each text helper.
 */
package com.evmelio.face.mixo.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evmelio.face.mixo.util.FaceRectCalcInt;
import com.evmelio.face.mixo.util.FaceWarp;

import java.text.DecimalFormat;

public abstract class BaseRenderer {

    protected Bitmap bitmap = null;
    protected Context context = null;
    protected Paint paint = null;
    /**
     * True from startAnimation until pause; subclasses run the step sequence and time-scaled
     * effects only while it is set.
     */
    protected boolean animating = false;
    /**
     * Starts true and is false only between startAnimation and pause; advanceStep ignores calls
     * while it is true, so helpers that call onStepEnd outside a run change nothing.
     */
    protected boolean finished = true;
    protected double lastValue = -1;
    protected int stepIndex = 0; //each renderer applies STEP_COUNT.
    /**
     * Wall-clock millis of the current step's start; it is restamped on each step so every timeout
     * below is measured per step, and zeroed by resetState.
     */
    protected long startTime = 0;

    public BaseRenderer( Bitmap aBitmap, Context aContext ) {
        bitmap = aBitmap;
        context = aContext;
    }

    /**
     * All four must be present and neither face bitmap recycled; the subclasses' draw entry points
     * return without drawing otherwise.
     */
    protected boolean isReady( FaceWarp srcWarp, FaceWarp dstWarp, Paint srcPaint, Paint dstPaint ) {
        if ( srcWarp == null || srcWarp.bitmap == null || srcWarp.bitmap.isRecycled() ) return false;
        if ( dstWarp == null || dstWarp.bitmap == null || dstWarp.bitmap.isRecycled() ) return false;
        if ( srcPaint == null || dstPaint == null ) return false;
        return true;
    }

    /**
     * Ends the current step once timeout millis have passed since startTime; it draws nothing, so
     * it acts as a pause between drawn steps.
     */
    protected void checkTimeout( long timeout ) {
        if ( System.currentTimeMillis() - startTime > timeout ) {
            onStepEnd();
        }
    }

    /**
     * Falls back to solid white when there is no bitmap or it was recycled; the bitmap is drawn at
     * the canvas origin, so callers call this before translating into their rect, keeping the
     * background aligned with the whole view under the clip.
     */
    protected void drawBackground( Canvas canvas ) {
        if ( bitmap == null || bitmap.isRecycled() ) {
            canvas.drawColor( Color.WHITE );
        }
        else {
            canvas.drawBitmap( bitmap, 0, 0, null );
        }
    }

    private int getTextColor() {
        return Color.parseColor( "#f8ecdd" );
    }

    /**
     * Lays out three lines in the square rect: the title left-aligned at 1.5% of its width and 70%
     * of its height tall, then subtext and footertext right-aligned at 99% of the width, 30% and
     * 40% tall, centred on 28% and 68% of the height.
     */
    protected void drawHeader( Canvas canvas, String title, String subtext, String footertext, int w, int h) {

        Paint paint = getPaint();

        Rect rcHead = FaceRectCalcInt.createSquareRect( w, h );

        int cnt = canvas.save();

        canvas.clipRect( rcHead );
        drawBackground( canvas );
        canvas.translate( rcHead.left, rcHead.top );

        paint.setTextSize( rcHead.height() * 0.7f );
        paint.setAlpha( 255  );

        paint.setColor( getTextColor() );
        paint.setTextAlign( Paint.Align.LEFT );

        // Subtracting half of descent plus ascent centres the glyphs on the given y, since ascent
        // is negative; e.g. ascent -50 and descent 12 put the baseline 19 px below the centre
        // line.
        canvas.drawText( title, rcHead.width() * 0.015f, rcHead.height()/2f - (paint.descent() + paint.ascent()) / 2f, paint );

        paint.setTextSize( rcHead.height() * 0.3f );
        paint.setTextAlign( Paint.Align.RIGHT );

        canvas.drawText( subtext, rcHead.width() * 0.99f, rcHead.height() * 0.28f - (paint.descent() + paint.ascent()) * 0.5f, paint );

        paint.setTextSize( rcHead.height() * 0.4f );

        canvas.drawText( footertext, rcHead.width() * 0.99f, rcHead.height() * 0.68f - (paint.descent() + paint.ascent()) * 0.5f, paint );

        canvas.restoreToCount( cnt );
    }

    /**
     * Draws label on the left and a number on the right; while animating, the number counts
     * linearly from 0 up to progress over 1500 ms, e.g. progress 200 at 750 ms shows 100, after
     * which the step ends and the full value is drawn. Outside a run the value is shown as given.
     */
    protected void drawCountUp( Canvas canvas, String label, double progress, Rect rcDest ) {
        Paint paint = getPaint();

        int cnt = canvas.save();

        canvas.clipRect( rcDest );
        drawBackground( canvas );
        canvas.translate( rcDest.left, rcDest.top );

        paint.setColor( getTextColor() );
        paint.setTextSize( rcDest.height() * 0.7f );
        paint.setAlpha( 255 );

        paint.setTextAlign( Paint.Align.LEFT );
        canvas.drawText( label, 0, rcDest.height()/2f - (paint.descent() + paint.ascent()) / 2f, paint );

        long curTime = System.currentTimeMillis();
        long diff = curTime - startTime;

        if ( animating ) {
            if ( diff > 1500 ) {
                onStepEnd();
            }
            else {
                progress = progress * ( diff / 1500.0 );
            }
        }

        // The cast truncates before formatting, and the pattern groups digits by thousands with
        // the default locale's separator, e.g. 1234567 becomes 1,234,567 in an English locale.
        String s = new DecimalFormat("###,###,###").format( (int)progress );

        paint.setTextAlign( Paint.Align.RIGHT );
        canvas.drawText( s, rcDest.width(), rcDest.height()/2f - (paint.descent() + paint.ascent()) / 2f, paint );

        canvas.restoreToCount( cnt );
    }

    /**
     * Fades label in over 900 ms by ramping the shared paint's alpha, e.g. 450 ms gives alpha 127;
     * past 900 ms it draws at full alpha and ends the step. It does not check animating.
     */
    protected void drawFadeText( Canvas canvas, String label, Rect rc ) {
        Paint paint = getPaint();

        int cnt = canvas.save();
        canvas.clipRect( rc );

        drawBackground( canvas );
        canvas.translate( rc.left, rc.top );

        paint.setColor( getTextColor() );
        paint.setTextSize( rc.height() * 0.7f );

        long curTime = System.currentTimeMillis();
        long diff = curTime - startTime;

        if ( diff > 900 ) {
            paint.setAlpha( 255 );
            onStepEnd();
        }
        else {
            int alpha = (int)(diff / 900.0f * 255);
            paint.setAlpha( alpha );
        }
        canvas.drawText( label, 0, rc.height()/2f - (paint.descent() + paint.ascent()) / 2f, paint );
        canvas.restoreToCount( cnt );
    }

    /**
     * Slides label in from fully off the rect's left edge, reaching rest when ratio hits 1 after
     * about 229 ms (800 / 3.5); e.g. at 100 ms ratio is 0.4375 and the text sits 0.5625 of its
     * width to the left. It then holds still until 800 ms, when the step ends.
     */
    protected void drawSlideText( Canvas canvas, String label, Rect rc ) {
        Paint paint = getPaint();

        int cnt = canvas.save();
        canvas.clipRect( rc );

        drawBackground( canvas );
        canvas.translate( rc.left, rc.top );

        paint.setColor( getTextColor() );
        paint.setTextSize( rc.height() * 0.7f );

        float textWidth = paint.measureText( label );

        long curTime = System.currentTimeMillis();
        long diff = curTime - startTime;

        if ( diff > 800 ) {
            onStepEnd();
        }
        else {
            double ratio = diff / 800.0 * 3.5;
            if ( ratio < 1.0 )
                canvas.translate( -textWidth + textWidth * (float) ratio, 0 );
        }
        canvas.drawText( label, 0, rc.height()/2f - (paint.descent() + paint.ascent()) / 2f, paint );
        canvas.restoreToCount( cnt );
    }

    /**
     * Ends the run by clearing animating, stepIndex and startTime and marking it finished.
     */
    protected void pause() {
        resetState();
        finished = true;
    }

    protected void startAnimation() {
        animating = true;
        finished = false;
        stepIndex = 0;
        startTime = System.currentTimeMillis();
    }

    protected void resetState() {
        animating = false;
        stepIndex = 0;
        startTime = 0;
    }

    /**
     * e.g. prefix "Total " and 1234.6 give "Total 1,235" in an English locale, since the pattern
     * has no fraction digits and DecimalFormat rounds half-even.
     */
    protected String formatValue( String prefix, double val ) {
        String s = new DecimalFormat("###,###,###").format( val );
        s = prefix + s;
        return s;
    }

    /**
     * The helpers overwrite size, color, alignment and alpha on this one Paint, so each helper
     * must set every property it relies on rather than inherit it from an earlier call.
     */
    protected Paint getPaint() {
        if ( paint == null ) {
            paint = new Paint();
            paint.setAntiAlias( true );
        }
        return paint;
    }

    /**
     * Returns null when no Context was given.
     */
    protected String getString( int resid ) {
        if ( context == null ) return null;
        return context.getResources().getString( resid );
    }

    public Bitmap getBitmap( int w ) {
        return null;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Acts only during a run: moves to the next step and restamps startTime so that step's timing
     * starts at zero; once stepIndex reaches totalSteps, e.g. 7 after step 6, pause ends the run.
     */
    protected void advanceStep( int totalSteps ) {
        if ( !finished ) {
            stepIndex++;
            startTime = System.currentTimeMillis();
            if ( stepIndex >= totalSteps ) {
                pause(); //done
            }
        }
    }

    /**
     * Appends to both matrices rather than replacing them, so callers reset them first. _m0 moves
     * the first face's eye center to the point at pos_x, pos_y of rc0, scales about it so norm_ref
     * units span rc0's width (width 600 with norm_ref 300 gives 2) and rotates by minus the face
     * angle. _m1 moves the second face's eye center onto the first's, scales by the ratio of their
     * shape point 35 to 45 distances, and rotates by the difference of the two angles.
     */
    protected void alignFaces( Matrix _m0, Matrix _m1, RectF rc0, FaceWarp fw0, FaceWarp fw1, double norm_ref, float pos_x, float pos_y ) {
        //align the two faces via eye centers
        PointF pnt = new PointF( rc0.width() * pos_x, rc0.height() * pos_y );
        PointF eyecenter0 = fw0.targetShape.eyeCenter;
        PointF eyecenter1 = fw1.targetShape.eyeCenter;

        _m0.postTranslate( pnt.x - eyecenter0.x, pnt.y - eyecenter0.y );
        float refScale = (float) (rc0.width() / norm_ref);
        _m0.postScale( refScale, refScale, pnt.x, pnt.y );
        _m0.postRotate( (float) -fw0.targetShape.angle, pnt.x, pnt.y );

        _m1.postTranslate( eyecenter0.x - eyecenter1.x, eyecenter0.y - eyecenter1.y );
        refScale = (float) ( fw0.targetShape.distance( 35, 45) / fw1.targetShape.distance( 35, 45 ));
        _m1.postScale( refScale, refScale, eyecenter0.x, eyecenter0.y );
        _m1.postRotate( (float)(fw0.targetShape.angle - fw1.targetShape.angle), eyecenter0.x, eyecenter0.y );
    }

    //Once the state is set with startAnimation(), the state moves with the following step throughout
    //looping for the client who checks its status by using isAnimating() and isFinished()
    public abstract void onStepEnd();

    public abstract void drawFrame(Canvas canvas, int dw, int dh, FaceWarp src, FaceWarp dst, Paint mp0, Paint mp1, double blend_rate);

    public abstract void drawSummary( Canvas canvas, int dw, int dh, FaceWarp src, FaceWarp dst, Paint mp0, Paint mp1, double basicPoint, double totalPoint );

    public abstract void drawPreview( Canvas canvas, int width, int height, FaceWarp src, FaceWarp dst, Paint mp0, Paint mp1 );

    public abstract void drawResult(Canvas canvas, int width, int height, FaceWarp src, FaceWarp dst, Paint mp0, Paint mp1, double strength);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void drawOverlay( Canvas canvas, int width, int height, FaceWarp src, FaceWarp dst, Paint mp0, Paint mp1 ) { return; }

}
