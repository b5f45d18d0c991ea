/*
 * Turns touch gestures into a 2D transform: one finger pans, and two fingers more than 10 px apart
 * pinch-zoom about their midpoint. savedMatrix snapshots matrix when a gesture starts, and every
 * move rebuilds matrix from that snapshot so changes don't compound, then calls redraw to
 * invalidate the view.
 */
package com.evmelio.face.mixo.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ZoomableView extends View{

    public ZoomableView( Context context ) {
        super( context );
    }

    public ZoomableView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    public ZoomableView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    static final int MODE_NONE = 0;
    static final int MODE_DRAG = 1;
    static final int MODE_ZOOM = 2;

    /**
     * Finger spacing in pixels a second finger needs to start a zoom; closer fingers leave the
     * mode as it was.
     */
    static final int MIN_ZOOM_DISTANCE = 10;

    String label;

    int mode = MODE_NONE;
    PointF touchStart = new PointF(),
            midPoint = new PointF();
    float oldDist = 1;

    Matrix matrix = new Matrix(),
        savedMatrix = new Matrix();

    /**
     * Reads pointers 0 and 1, so the event must hold at least two pointers, as it does in the
     * multi-touch cases that call it.
     */
    protected void computeMidPoint( PointF point, MotionEvent event ) {
        float x = event.getX( 0 ) + event.getX( 1 );
        float y = event.getY( 0 ) + event.getY( 1 );
        point.set( x / 2, y / 2 );
    }

    protected void redraw() {
        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
    }

    protected float spacing( MotionEvent event ) {
        float x = event.getX( 0 ) - event.getX( 1 );
        float y = event.getY( 0 ) - event.getY( 1 );
        return (float)Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // Masking strips the pointer index so multi-touch down and up actions match their cases.
        switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_DRAG;
                savedMatrix.set( matrix );
                touchStart.set( event.getX(), event.getY() );
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A further finger during a zoom leaves the zoom's start spacing and matrix as they are.
                if ( mode == MODE_ZOOM ) break;
                oldDist = spacing( event );
                if ( oldDist > MIN_ZOOM_DISTANCE ) {
                    if ( mode != MODE_ZOOM ) {
                        savedMatrix.set( matrix );
                        computeMidPoint( midPoint, event );
                        mode = MODE_ZOOM;
                    }
                }
                break;
            // Lifting any finger ends the gesture; after one of two fingers lifts, moves are
            // ignored until a new first touch.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // The matrix's monitor is held while it is rewritten, so code that also locks it
                // never sees it between set and the post operation.
                synchronized ( matrix ) {
                    if ( mode == MODE_DRAG ) {
                        float x = event.getX();
                        float y = event.getY();
                        matrix.set( savedMatrix ) ;
                        matrix.postTranslate( x - touchStart.x, y - touchStart.y );
                        redraw();
                    } else if ( mode == MODE_ZOOM ) {
                        float newDist = spacing( event );
                        if ( newDist > 1 ) {
                            // e.g. fingers moving from 100 to 150 px apart give scale 1.5 against
                            // the matrix saved at zoom start; spacings of 1 px or less are
                            // skipped.
                            float scale = newDist / oldDist;
                            matrix.set( savedMatrix );
                            matrix.postScale( scale, scale, midPoint.x, midPoint.y );
                            redraw();
                        }
                    }
                }
                break;
        }
        // Returning true claims every event so the view keeps receiving the rest of each gesture.
        return true;
    }
}
