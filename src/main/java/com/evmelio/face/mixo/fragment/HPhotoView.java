/*
 * A custom View that shows a bitmap fitted to the view through displayMatrix. In mode 1 it adds a
 * dimmed overlay with a crop box, rule-of-thirds guides and corner handles. The user can drag the
 * box, resize it by a handle or grow it with a pinch. Touch positions are turned into bitmap
 * pixels by inverting displayMatrix, so every crop rectangle is kept in the bitmap's own
 * coordinates. detectFaces sets the first crop box around the face nearest the image centre (or a
 * centred default) and sets ready, which the overlay drawing waits for. saveCroppedAsync decodes
 * the source URI through Glide on a worker thread at a size where the crop's longer side reaches
 * the target size, cuts the region out and writes it as JPEG or WebP. setBitmap must run before
 * touch editing, face detection or saving, because they use the bitmap and the crop model it
 * creates.
 */
package com.evmelio.face.mixo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.velvitia.base.util.DisplayUtil;
import com.velvitia.base.util.ImageUtil;
import com.velvitia.base.util.Logger;
import com.evmelio.face.mixo.util.AppState;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class HPhotoView extends View {
    public static final int FIT_NONE = 0, FIT_CENTER = 1, FIT_CROP = 2;

    /**
     * Half-width, in dp, of the square hit box around each handle; getTouchRadius turns it into
     * bitmap pixels.
     */
    static final int TOUCH_RADIUS_DP = 25;

    /**
     * handleTouch assigns only idle, pressed, drag and zoom. A touch starts as pressed and becomes
     * a drag after 10 px of travel. A second finger switches to zoom, and lifting any finger
     * returns to idle.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_DRAG = 1;
    static final int STATE_RESERVED_2 = 2;
    static final int STATE_RESERVED_3 = 3;
    static final int STATE_ZOOM = 4;
    static final int STATE_PRESSED = 10;

    /**
     * Set by hitTestHandle. resizeCropRect maps each handle to the edges it moves, and
     * setHandlePaint paints the active one red.
     */
    static final int HANDLE_NONE = 0;
    static final int HANDLE_LEFT_TOP = 1;
    static final int HANDLE_RIGHT_TOP = 2;
    static final int HANDLE_TOP_CENTER = 3;

    static final int HANDLE_LEFT_MIDDLE = 4;
    static final int HANDLE_LEFT_BOTTOM = 5;
    static final int HANDLE_BOTTOM_CENTER = 6;
    static final int HANDLE_RIGHT_BOTTOM = 7;
    static final int HANDLE_RIGHT_MIDDLE = 8;

    static final String TAG = AppState.formatTag(HPhotoView.class);

    /**
     * Current gesture phase, one of the STATE_ values; read on every MOVE to choose between drag,
     * zoom or nothing.
     */
    int state = STATE_IDLE;
    /**
     * Screen-space anchor of the gesture. It is reset when a drag begins, so each MOVE delta is
     * measured from the drag's start and not from the first touch.
     */
    PointF startPoint = new PointF();
    /**
     * Filled with the two-finger midpoint when a pinch starts.
     */
    PointF zoomCenter = new PointF();
    /**
     * Finger spacing in screen pixels when the pinch began; each zoom step uses the current
     * spacing minus this value.
     */
    float pinchStartDistance = 1f;

    /**
     * Handle grabbed by the current touch, or HANDLE_NONE when the whole box is moved.
     */
    int activeHandle = HANDLE_NONE;
    /**
     * Image being shown; all crop rectangles use its pixel coordinates. Entering mode 1 swaps it
     * for an RGB_565 copy and recycles the bitmap it held before.
     */
    Bitmap baseBitmap = null;
    /**
     * Maps bitmap coordinates to view coordinates. onDraw concatenates it, and each touch
     * conversion uses its inverse.
     */
    Matrix displayMatrix = new Matrix();
    /**
     * Starting matrix of the fit animation that stepAnimation blends from.
     */
    Matrix previousMatrix = new Matrix();
    /**
     * 0 shows the bitmap only; 1 enables the crop overlay and touch editing.
     */
    int mode = 0;

    /**
     * ARGB_8888 layer the same size as baseBitmap, repainted by drawCropOverlay and drawn on top
     * of the base in mode 1.
     */
    Bitmap overlayBitmap = null;

    /**
     * Crop box edited by touch and set by face detection, in bitmap pixels.
     */
    RectF cropRect = new RectF();
    RectF cropRectBackup = new RectF();
    /**
     * Snapshot of cropRect at gesture start. Each MOVE restores cropRect from it and then applies
     * the total displacement, so deltas never pile up.
     */
    RectF scratchRect = new RectF();

    /**
     * Built by setBitmap. Its cropRect is the one drawCropOverlay draws and saveCroppedAsync cuts
     * out, and handleTouch forwards every gesture to it.
     */
    CropOverlay cropModel = null;
    /**
     * Holds the animation target matrix and start time; isAnimating treats a nonzero start time as
     * running.
     */
    TransitionState animator = new TransitionState();

    /**
     * When true, fitMatrix animates to the new fit instead of jumping to it.
     */
    boolean enableAnimation = false;
    /**
     * Cleared on entering mode 1 and set by each detectFaces callback; the overlay is not drawn
     * until it is true.
     */
    boolean ready = false;
    /**
     * Set by fitMatrix; onDraw draws nothing before the first successful fit.
     */
    boolean hasLayout = false;
    boolean flagUnused = false;

    /**
     * Pixel size of the full-resolution source, (-1, -1) until setOriginalSize. saveCroppedAsync
     * scales crop coordinates by originalSize.x over the bitmap width; detectFaces uses it only
     * when both values are positive.
     */
    Point originalSize = new Point(-1, -1);

    public HPhotoView(Context context) {
        super(context);
    }

    public HPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Square test, with bounds included, rather than a circle. For example, with tolerance 10
     * around (50, 50), a touch at (60, 41) hits and one at (61, 50) misses.
     */
    private boolean isWithinRange(float tolerance, float x, float y, float touchX, float touchY) {
        return touchX >= x - tolerance && touchX <= x + tolerance && touchY >= y - tolerance && touchY <= y + tolerance;
    }

    /**
     * Sets activeHandle from where the touch lands. Corners are tested before edge midpoints, so
     * where the hit boxes overlap on a small box the corner wins.
     */
    private void hitTestHandle(MotionEvent event) {
        final float TouchRadius = getTouchRadius();

        // The touch is mapped into bitmap pixels so it can be compared with cropRect and with the
        // radius from getTouchRadius, which uses the same units.
        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);

        float[] pt = new float[] {event.getX(), event.getY()};
        inverse.mapPoints(pt);

        RectF cropRect = new RectF();

        cropRect.left = this.cropRect.left;
        cropRect.top = this.cropRect.top;
        cropRect.right = this.cropRect.right;
        cropRect.bottom = this.cropRect.bottom;

        // corners
        if(isWithinRange(TouchRadius, cropRect.left, cropRect.top, pt[0], pt[1])) {
            activeHandle = HANDLE_LEFT_TOP;
        } else if(isWithinRange(TouchRadius, cropRect.right, cropRect.top, pt[0], pt[1])) {
            activeHandle = HANDLE_RIGHT_TOP;
        } else if(isWithinRange(TouchRadius, cropRect.left, cropRect.bottom, pt[0], pt[1])) {
            activeHandle = HANDLE_LEFT_BOTTOM;
        } else if(isWithinRange(TouchRadius, cropRect.right, cropRect.bottom, pt[0], pt[1])) {
            activeHandle = HANDLE_RIGHT_BOTTOM;
        } else {
            // Edge midpoints are checked in the order top, left, right, bottom; a touch that
            // misses all of them leaves no handle active.
            PointF center = new PointF();
            center.x = (cropRect.left + cropRect.right) / 2.0f;
            center.y = (cropRect.top + cropRect.bottom) / 2.0f;

            // edge midpoints
            if(isWithinRange(TouchRadius, center.x, cropRect.top, pt[0], pt[1])) {
                activeHandle = HANDLE_TOP_CENTER;
            } else if(isWithinRange(TouchRadius, cropRect.left, center.y, pt[0], pt[1])) {
                activeHandle = HANDLE_LEFT_MIDDLE;
            } else if(isWithinRange(TouchRadius, cropRect.right, center.y, pt[0], pt[1])) {
                activeHandle = HANDLE_RIGHT_MIDDLE;
            } else if(isWithinRange(TouchRadius, center.x, cropRect.bottom, pt[0], pt[1])) {
                activeHandle = HANDLE_BOTTOM_CENTER;
            } else {
                activeHandle = HANDLE_NONE;
            }
        }
    }

    /**
     * Converts the dp radius into bitmap pixels. For example, a 50 px screen radius with
     * displayMatrix scaling by 0.5 maps to 100 bitmap pixels.
     */
    private float getTouchRadius() {
        final float radiusPx = DisplayUtil.dpToPx(this.getContext(), TOUCH_RADIUS_DP);

        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);

        // The origin is mapped together with the vector and then subtracted, which cancels the
        // matrix translation and leaves only the scale.
        float[] pt = new float[] {0, 0, radiusPx, 0};
        inverse.mapPoints(pt);

        // Truncated to a whole number, so a radius of 37.9 becomes 37.
        return (int) Math.abs(pt[2] - pt[0]);
    }

    /**
     * Fallback crop: a box centred on the bitmap, 60% of each dimension. A 1000x800 bitmap gives
     * (200, 160, 800, 640). Does nothing without a bitmap.
     */
    private void resetCropRect() {
        if(this.baseBitmap == null) {
            return;
        }

        float cropWidth = this.baseBitmap.getWidth() * 0.6f;
        float cropHeight = this.baseBitmap.getHeight() * 0.6f;

        float cropCenterX = this.baseBitmap.getWidth() / 2.0f;
        float cropCenterY = this.baseBitmap.getHeight() / 2.0f;

        cropRect.set(
            cropCenterX - cropWidth / 2.0f,
            cropCenterY - cropHeight / 2.0f,
            cropCenterX + cropWidth / 2.0f,
            cropCenterY + cropHeight / 2.0f
        );

        // The snapshot is synced so that a drag starting right after a reset begins from this box.
        scratchRect.set(cropRect);
    }

    /**
     * Returns false only when there is no crop model; otherwise it consumes the event, updates
     * cropRect and the model, repaints the overlay and invalidates.
     */
    private boolean handleTouch(MotionEvent event) {
        if(cropModel == null) {
            return false;
        }

        // ACTION_MASK removes the pointer index, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // A touch only enters the pressed state here; the handle is picked now but nothing moves
        // until the slop is passed.
        if(action == MotionEvent.ACTION_DOWN) {
            state = STATE_PRESSED;

            startPoint.set(event.getX(), event.getY());
            hitTestHandle(event);

            this.cropModel.onTouchDown(getContext(), event, displayMatrix);
        }
        else if(action == MotionEvent.ACTION_MOVE) {
            // Holds the displayMatrix lock while crop geometry is worked out through it.
            synchronized (this.displayMatrix) {
                if(state == STATE_PRESSED) {
                    float distance = this.distance(startPoint.x, startPoint.y, event.getX(), event.getY());

                    // 10 view pixels of slop. Once passed, the anchor jumps to the current point,
                    // so the first drag delta is zero rather than the slop distance.
                    if(distance > 10.0f) {
                        state = STATE_DRAG; // 드래그로 판정하고.
                        this.startPoint.set(event.getX(), event.getY());
                        this.scratchRect.set(cropRect); // 이전 상태 저장.
                        this.cropModel.saveCropRect();
                    }
                } else if(state == STATE_DRAG) {
                    // Restoring first makes each MOVE set an absolute position. After MOVEs at 5
                    // px and then 8 px, the box is the snapshot plus 8, not plus 13.
                    this.cropRect.set(scratchRect); // 실제 크롭영역 원복.

                    // Without a handle the whole box is moved; with one, only that handle's edges
                    // move.
                    if(this.activeHandle == HANDLE_NONE) {
                        moveCropRect(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                    } else {
                        resizeCropRect(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                    }

                    // The crop model gets the same screen-space delta, measured from the drag
                    // anchor.
                    this.cropModel.onTouchMove(this.displayMatrix, event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                }
                else if(state == STATE_ZOOM) {
                    // Growth in finger spacing, in screen pixels. Spreading from 200 px to 260 px
                    // gives a delta of 60, which scaleCropRect spreads over the box's sides.
                    float distance = this.pointerSpacing(event);
                    // A spacing of 1 px or less is ignored for this event.
                    if(distance > 1f) {
                        this.cropRect.set(scratchRect);

                        scaleCropRect(distance - pinchStartDistance);
                        this.cropModel.onScale(this.displayMatrix, distance - pinchStartDistance);
                    }
                }
            }
        } else if(action == MotionEvent.ACTION_UP) {
            // Clearing the handle also turns its corner marker back to white on the next repaint.
            state = STATE_IDLE;
            activeHandle = HANDLE_NONE;

            this.cropModel.endDrag();
        } else if(action == MotionEvent.ACTION_POINTER_DOWN) {
            // A pinch starts only if the fingers are more than 10 px apart and no pinch is already
            // running; the box is snapshotted at that moment.
            pinchStartDistance = pointerSpacing(event);
            if(pinchStartDistance > 10f && state != STATE_ZOOM) {
                this.scratchRect.set(cropRect);

                cropModel.saveCropRect();

                midpoint(zoomCenter, event);
                state = STATE_ZOOM;
            }
        } else if(action == MotionEvent.ACTION_POINTER_UP) {
            // Lifting either finger ends the gesture. The finger left down does nothing until a
            // new DOWN, because MOVE in idle has no branch.
            state = STATE_IDLE;
        }

        // Repaints the overlay (only in mode 1) and requests a redraw after every handled event.
        this.drawOverlayIfNeeded();
        this.invalidate();

        return true;
    }

    /**
     * Takes a screen-space displacement from the drag start, converts it to bitmap pixels and
     * moves the edges of activeHandle. Each moved edge keeps at least 15% of the bitmap's size
     * from the opposite edge, and all edges are then clamped into the bitmap.
     */
    private void resizeCropRect(float x, float y) {
        Matrix inverse = new Matrix();
        this.displayMatrix.invert(inverse);

        // Mapping (0, 0) as well and subtracting removes the translation, so only the scaled
        // vector is left.
        float[] vt_img = new float[] {0, 0, x, y};
        inverse.mapPoints(vt_img);

        float dx = vt_img[2] - vt_img[0];
        float dy = vt_img[3] - vt_img[1];

        boolean l = false, t = false, r = false, b = false;

        // For example, a 1000 px wide bitmap gives a 150 px minimum. With right at 500, dragging
        // left to 420 leaves 80 px, so left is pinned to 350.
        float minWidth = this.baseBitmap.getWidth() * 0.15f;
        float minHeight = this.baseBitmap.getHeight() * 0.15f;

        switch (activeHandle) {
            // No handle means no resize; the caller moves the box instead.
            case HANDLE_NONE: {
                return;
            }
            case HANDLE_LEFT_TOP: {
                l = true;
                t = true;
                break;
            }

            case HANDLE_RIGHT_TOP: {
                r = true;
                t = true;
                break;
            }

            case HANDLE_TOP_CENTER: {
                t = true;
                break;
            }

            case HANDLE_LEFT_MIDDLE: {
                l = true;
                break;
            }

            case HANDLE_LEFT_BOTTOM: {
                l = true;
                b = true;
                break;
            }

            case HANDLE_BOTTOM_CENTER: {
                b = true;
                break;
            }

            case HANDLE_RIGHT_BOTTOM: {
                r = true;
                b = true;
                break;
            }

            case HANDLE_RIGHT_MIDDLE: {
               r = true;
                break;
            }
        }

        // Each side is pinned from its opposite edge, which stays fixed, so a resize never flips
        // the box.
        if(l) {
            this.cropRect.left += dx;

            if(this.cropRect.width() < minWidth) {
                this.cropRect.left = this.cropRect.right - minWidth;
            }
        }

        if(t) {
            this.cropRect.top += dy;
            if(this.cropRect.height() < minHeight) {
                this.cropRect.top = this.cropRect.bottom - minHeight;
            }
        }

        if(r) {
            this.cropRect.right += dx;

            if(this.cropRect.width() < minWidth) {
                this.cropRect.right = this.cropRect.left + minWidth;
            }
        }

        if(b) {
            this.cropRect.bottom += dy;

            if(this.cropRect.height() < minHeight) {
                this.cropRect.bottom = this.cropRect.top + minHeight;
            }
        }

        // Clamping runs after the minimum-size checks; right and bottom stop at size − 1.
        if(this.cropRect.left < 0.0f) {
            this.cropRect.left = 0.0f;
        }

        if(this.cropRect.top < 0.0f) {
            this.cropRect.top = 0.0f;
        }

        if(this.cropRect.right >= this.baseBitmap.getWidth()) {
            this.cropRect.right = this.baseBitmap.getWidth() - 1;
        }

        if(this.cropRect.bottom >= this.baseBitmap.getHeight()) {
            this.cropRect.bottom = this.baseBitmap.getHeight() - 1;
        }
    }

    /**
     * Moves the whole box by the drag displacement converted to bitmap pixels, keeping its size.
     */
    private void moveCropRect(float dx, float dy) {
        Matrix inverse = new Matrix();
        this.displayMatrix.invert(inverse);

        float[] vt_img = new float[] {0, 0, dx, dy};
        inverse.mapPoints(vt_img);

        float x_img = vt_img[2] - vt_img[0];
        float y_img = vt_img[3] - vt_img[1];

        this.cropRect.offset(x_img, y_img);

        // Shifts the box back inside the bitmap instead of cutting it, so its size is kept.
        this.clampRectOffset(cropRect);
    }

    /**
     * Grows or shrinks the box equally on all four sides from a pinch delta in screen pixels. The
     * result is clamped to the 15% minimum around the centre and then to the bitmap.
     */
    private void scaleCropRect(float delta) {
        Matrix inverse = new Matrix();
        this.displayMatrix.invert(inverse);

        float[] vt_img = new float[] {0, 0, delta, 0};
        inverse.mapPoints(vt_img);

        // Half of the bitmap-space delta goes to each side. With a 60 px screen delta and a 0.5
        // display scale, that is 120 bitmap pixels, or 60 per side.
        float deltaReal = (vt_img[2] - vt_img[0]) / 2.0f;

        this.cropRect.left -= deltaReal;
        this.cropRect.top -= deltaReal;
        this.cropRect.right += deltaReal;
        this.cropRect.bottom += deltaReal;

        // When too small, the box is rebuilt at the minimum size around its current centre before
        // the edges are clamped.
        float minWidth = this.baseBitmap.getWidth() * 0.15f;
        float minHeight = this.baseBitmap.getHeight() * 0.15f;

        float cx = this.cropRect.centerX();
        float cy = this.cropRect.centerY();

        if(this.cropRect.width() < minWidth) {
            this.cropRect.left = cx - minWidth / 2.0f;
            this.cropRect.right = cx + minWidth / 2.0f;
        }

        if(this.cropRect.height() < minHeight) {
            this.cropRect.top = cy - minHeight / 2.0f;
            this.cropRect.bottom = cy + minHeight / 2.0f;
        }

        if(this.cropRect.left < 0.0f) {
            this.cropRect.left = 0.0f;
        }

        if(this.cropRect.top < 0.0f) {
            this.cropRect.top = 0.0f;
        }

        if(this.cropRect.right >= this.baseBitmap.getWidth()) {
            this.cropRect.right = this.baseBitmap.getWidth() - 1;
        }

        if(this.cropRect.bottom >= this.baseBitmap.getHeight()) {
            this.cropRect.bottom = this.baseBitmap.getHeight() - 1;
        }
    }

    /**
     * Shifts rather than cuts. The checks run left, top, right, bottom, so for a box wider than
     * the bitmap the right-edge shift runs last and decides where it sits.
     */
    private void clampRectOffset(RectF rect) {
        if(rect.left < 0) {
            rect.offset(-rect.left, 0);
        }

        if(rect.top < 0) {
            rect.offset(0, -rect.top);
        }

        // For example, a 1000 px wide bitmap with the box spanning 900 to 1100 is shifted by −100
        // to 800 to 1000.
        if(rect.right > this.baseBitmap.getWidth()) {
            rect.offset(this.baseBitmap.getWidth() - rect.right, 0);
        }

        if(rect.bottom > this.baseBitmap.getHeight()) {
            rect.offset(0, this.baseBitmap.getHeight() - rect.bottom);
        }
    }

    /**
     * Cuts edges that fall outside the bitmap instead of shifting, unlike clampRectOffset. Does
     * nothing without a bitmap.
     */
    private void clampRect(RectF rect) {
        if(this.baseBitmap == null) {
            return;
        }

        if(rect.left < 0.0f) {
            rect.left = 0.0f;
        }

        if(rect.top < 0.0f) {
            rect.top = 0.0f;
        }

        // Right and bottom stop at size − 1 here, while clampRectOffset lets them reach the full
        // size.
        if(rect.right >= this.baseBitmap.getWidth()) {
            rect.right = this.baseBitmap.getWidth() - 1;
        }

        if(rect.bottom >= this.baseBitmap.getHeight()) {
            rect.bottom = this.baseBitmap.getHeight() - 1;
        }
    }

    /**
     * Red marks the grabbed handle, white the rest; only the four corners are drawn with it.
     */
    private void setHandlePaint(int handle, Paint paint) {
        if(handle == activeHandle) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.WHITE);
        }
    }

    /**
     * Repaints the overlay in bitmap coordinates. It dims the whole layer, cuts a clear hole over
     * the model's crop box, then draws the outline, a thirds grid and thick L-shaped corners.
     */
    private void drawCropOverlay() {
        if(baseBitmap == null || overlayBitmap == null || overlayBitmap.isRecycled() || cropModel == null) {
            return;
        }

        RectF rect = cropModel.cropRect;

        Canvas canvas = new Canvas(overlayBitmap);
        // The same overlay bitmap is reused on each call, so the last frame must be erased first.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Stroke widths are given in units of two screen pixels mapped into bitmap space, at least
        // 1, so lines keep their on-screen thickness at any zoom. At a 0.5 display scale, the unit
        // is 4 bitmap px.
        float[] vt_img = new float[] {0, 0, 2, 0};
        float vt_screen = 1;

        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);

        inverse.mapPoints(vt_img);

        vt_screen = Math.abs(vt_img[2] - vt_img[0]);
        if(vt_screen < 1) {
            vt_screen = 1;
        }

        // Black at alpha 150 over the whole layer forms the dimming outside the crop box.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(150);
        canvas.drawPaint(paint);

        // "구멍" 넣기
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Under DST_OUT only the paint's alpha counts: this opaque fill clears the dim layer
        // inside the crop box, leaving a hole through which the base shows.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);

        // Without the xfermode the paint draws normally again; the outline is 1.5 units wide.
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * vt_screen);
        canvas.drawRect(rect, paint);

        // draw guide
        paint.setStrokeWidth(vt_screen);
        // Half-transparent white lines at one and two thirds of the box's height and width.
        paint.setColor(Color.argb(150, 255, 255, 255));

        canvas.drawLine(rect.left, rect.top + rect.height() / 3.0f, rect.right, rect.top + rect.height() / 3.0f, paint);
        canvas.drawLine(rect.left, rect.top + rect.height() * 2.0f / 3.0f, rect.right, rect.top + rect.height() * 2.0f / 3.0f, paint);

        canvas.drawLine(rect.left + rect.width() / 3.0f, rect.top, rect.left + rect.width() / 3.0f, rect.bottom, paint);
        canvas.drawLine(rect.left + rect.width() * 2.0f / 3.0f, rect.top, rect.left + rect.width() * 2.0f / 3.0f, rect.bottom, paint);

        // 굵은 선 그리기.
        float hdrLen = rect.width() * 0.08f;
        // Corner arms are 8% of the box's width and height, three units thick.
        float hdrHeight = rect.height() * 0.08f;

        paint.setStrokeWidth(vt_screen * 3.0f);

        this.setHandlePaint(HANDLE_LEFT_TOP, paint);
        // The horizontal arm reaches half a stroke past the corner so that it covers the square
        // end of the vertical arm and fills the corner of the L.
        canvas.drawLine(rect.left - (vt_screen * 3.0f) / 2.0f, rect.top, rect.left + hdrLen, rect.top, paint);
        canvas.drawLine(rect.left, rect.top, rect.left, rect.top + hdrHeight, paint);

        this.setHandlePaint(HANDLE_RIGHT_TOP, paint);
        canvas.drawLine(rect.right + (vt_screen * 3.0f) / 2.0f, rect.top, rect.right - hdrLen, rect.top, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.top + hdrHeight, paint);

        this.setHandlePaint(HANDLE_LEFT_BOTTOM, paint);
        canvas.drawLine(rect.left - (vt_screen * 3.0f) / 2.0f, rect.bottom, rect.left + hdrLen, rect.bottom, paint);
        canvas.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - hdrHeight, paint);

        this.setHandlePaint(HANDLE_RIGHT_BOTTOM, paint);
        canvas.drawLine(rect.right + (vt_screen * 3.0f) / 2.0f, rect.bottom, rect.right - hdrLen, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - hdrHeight, paint);
    }

    /**
     * Replaces baseBitmap with an RGB_565 copy and recycles the bitmap it held, so a bitmap given
     * to setBitmap cannot be used after entering mode 1. Any old overlay is recycled, and a fresh
     * ARGB_8888 overlay of the same size is made.
     */
    private void copyBaseBitmap() {
        if (baseBitmap == null) return;

        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }

        // RGB_565 uses 16 bits per pixel and has no alpha channel.
        Bitmap new16bitBmp = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(new16bitBmp);
        canvas.drawBitmap(baseBitmap, 0, 0, null);

        baseBitmap.recycle();
        baseBitmap = null;
        baseBitmap = new16bitBmp;

        // The overlay keeps 32-bit ARGB because the dimming and the hole depend on alpha.
        overlayBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Ignores null and already-recycled bitmaps. The field still holds the reference afterwards,
     * which is why the drawing code also checks isRecycled.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Draws at the origin because the canvas already carries displayMatrix.
     */
    private void drawBaseWithOverlay(Canvas canvas) {
        if(baseBitmap == null) {
            return;
        }

        canvas.drawBitmap(baseBitmap, 0, 0, null);

        // The overlay is recycled on detach, so a recycled one is skipped.
        if(overlayBitmap != null && !overlayBitmap.isRecycled() && ready) {
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }
    }
    /**
     * Mode 0 path: only the base, skipped once it has been recycled.
     */
    private void drawBase(Canvas canvas) {
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            canvas.drawBitmap(baseBitmap, 0, 0, null);
        }
    }

    /**
     * Keeps the region inside the image and at least 1 px in each direction. Left and top are
     * capped at size − 2, so a pixel is left for right and bottom, which are capped at size (the
     * exclusive edge). For example, with a width of 100, left 120 and right 130, left becomes 98
     * and right becomes 100.
     */
    private Rect clampSourceRect(int width, int height, Rect sRect) {
        // Works on a copy, so the caller's rect is not changed. The caps assume a width and height
        // of at least 2.
        Rect aRect = new Rect(sRect);

        if(aRect.left < 0) aRect.left = 0;
        if(aRect.left >= width - 1) aRect.left = width - 2;

        // top
        if(aRect.top < 0) aRect.top = 0;
        if(aRect.top >= height - 1) aRect.top = height - 2;

        // right
        if(aRect.right <= aRect.left) aRect.right = aRect.left + 1;
        if(aRect.right > width) aRect.right = width;

        // bottom
        if(aRect.bottom <= aRect.top) aRect.bottom = aRect.top + 1;
        if(aRect.bottom > height) aRect.bottom = height;

        return aRect;
    }

    /**
     * Fits the bitmap inside the view, centred, keeping its aspect ratio. Returns early while the
     * view or the bitmap has no size; onSizeChanged calls it again once both exist.
     */
    public void fitMatrix() {
        if (getWidth() == 0 || getHeight() == 0 || this.baseBitmap == null) return;

        int bmpWidth = this.baseBitmap.getWidth();
        int bmpHeight = this.baseBitmap.getHeight();
        Logger.logFormatted("recompute Matrix mBitmapBase [%d/%d], view [%d/%d]", bmpWidth, bmpHeight, getWidth(), getHeight());

        Matrix transformationMatrix = new Matrix();
        transformationMatrix.reset();

        // For example, a 2000x1000 bitmap in a 1000x1000 view is first moved by (−500, 0). It is
        // then scaled by min(0.5, 1) = 0.5 about (500, 500), landing at x 0 to 1000 and y 250 to
        // 750.
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        transformationMatrix.postTranslate(centerX - this.baseBitmap.getWidth() / 2, centerY - this.baseBitmap.getHeight() / 2);

        // The smaller ratio makes the whole image fit, leaving bars on the other axis.
        float scaleFactor = Math.min((float) getWidth() / bmpWidth, (float) getHeight() / bmpHeight);
        transformationMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);

        // With animation on, only the target is recorded; onDraw moves displayMatrix toward it
        // frame by frame.
        if (enableAnimation) {
            startAnimation(transformationMatrix);
        } else {
            this.displayMatrix.set(transformationMatrix);
            this.previousMatrix.set(transformationMatrix);
        }

        // Marks the view as drawable even when the fit is still animating.
        hasLayout = true;
    }

    /**
     * Stores the bitmap as given and builds the crop model from the bitmap's size and the w and h
     * passed in; the display matrix is only computed by fitMatrix.
     */
    public void setBitmap(Bitmap bit, int w, int h) {
        this.baseBitmap = bit;

        cropModel = new CropOverlay(bit.getWidth(), bit.getHeight(), w, h);
    }

    /**
     * Euclidean distance between pointers 0 and 1; it expects the event to have at least two
     * pointers.
     */
    protected float pointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Records the current matrix as the start point and stamps the time. The caller must trigger a
     * redraw, because onDraw drives each step.
     */
    public void startAnimation(Matrix targetMatrix) {
        previousMatrix.set(displayMatrix);

        animator.startTime = System.currentTimeMillis();
        animator.matrix.set(targetMatrix);
    }

    /**
     * Asks the crop model to toggle its maximize state, then repaints the overlay and redraws.
     */
    public void commitCrop() {
        if(this.cropModel == null) {
            return;
        }

        this.cropModel.toggleMaximize();
        this.refresh();
    }

    /**
     * Linear blend over 250 ms from previousMatrix to the target. For a scale from 1 to 0.5, it
     * gives 0.75 at 125 ms. After 250 ms the target is copied in exactly and the animator is
     * reset.
     */
    public void stepAnimation() {
        long curr = System.currentTimeMillis();
        long elapsed = curr - animator.startTime;

        // Past the duration, snapping to the target avoids overshoot from a late frame.
        if (elapsed > 250) {
            displayMatrix.set(animator.matrix);
            animator.reset();
        } else {
            float[] from = new float[9];
            float[] to = new float[9];

            previousMatrix.getValues(from);
            animator.matrix.getValues(to);
    
            // Only translate (indices 2, 5) and scale (indices 0, 4) of the row-major 3x3 values
            // are blended; skew and perspective keep previousMatrix's values.
            from[2] += (to[2] - from[2]) * elapsed / 250f;
            from[5] += (to[5] - from[5]) * elapsed / 250f;
            from[0] += (to[0] - from[0]) * elapsed / 250f;
            from[4] += (to[4] - from[4]) * elapsed / 250f;
    
            displayMatrix.setValues(from);
        }
    }

    /**
     * In mode 0 there is no overlay to paint.
     */
    public void drawOverlayIfNeeded() {
        if(this.mode == 1) {
            this.drawCropOverlay();
        }
    }

    public void refresh() {
        this.drawOverlayIfNeeded();
        this.invalidate();
    }

    /**
     * The overlay is recycled here; entering mode 1 again builds a new one through copyBaseBitmap.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(overlayBitmap);
    }

    /**
     * Draws the bitmap through displayMatrix and, while an animation runs, requests the next
     * frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing until fitMatrix has run, since displayMatrix is still the identity until
        // then.
        if (!hasLayout) return;

        boolean animating = false;
        int saveCount = canvas.save();
        // The matrix is concatenated before stepAnimation updates it, so each frame shows the step
        // computed in the frame before.
        canvas.concat(displayMatrix);

        // Modes other than 0 and 1 draw nothing.
        if (isAnimating()) {
            stepAnimation();
            animating = true;
        }

        switch (mode) {
            case 0:
                drawBase(canvas);
                break;
            case 1:
                drawBaseWithOverlay(canvas);
                break;
        }

        canvas.restoreToCount(saveCount);

        // Keeps frames coming until stepAnimation snaps to the target.
        if(animating) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Refits only on a real change to a nonzero size.
        if ((oldw != w || oldh != h) && w != 0 && h != 0) {
            fitMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Crop editing reacts only in mode 1, yet the view consumes touches in every mode by
        // returning true.
        if (this.mode == 1) {
            handleTouch(event);
        }

        return true;
    }

    /**
     * Euclidean distance, used for the 10 px drag slop.
     */
    protected float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
    }

    /**
     * Switches display mode. Mode 0 recycles the overlay. Mode 1 clears ready, converts the base,
     * makes a new overlay and paints it. The overlay stays hidden until a detectFaces callback
     * sets ready.
     */
    public void setCurrentMode(int m) {
        this.mode = m;

        switch(mode) {
            case 0: {
                this.recycleBitmap(this.overlayBitmap);
                break;
            }
            case 1: {
                this.ready = false;
                this.copyBaseBitmap();
                this.drawOverlayIfNeeded();
                break;
            }
        }

        this.invalidate();
    }

    /**
     * Same mode switch as setCurrentMode, but for mode 1 it neither paints the overlay nor
     * invalidates; that is left to a later refresh() or drawOverlayIfNeeded().
     */
    public void setCurrentModeForCropEdit(int m) {
        this.mode = m;

        switch(mode) {
            case 0: {
                this.recycleBitmap(this.overlayBitmap);
                break;
            }
            case 1: {
                this.ready = false;
                this.copyBaseBitmap();
                break;
            }
        }
    }

    public void setEnableAnimation(boolean b) {
        this.enableAnimation = b;
    }

    /**
     * Copies the values, so later changes to the caller's Point have no effect.
     */
    public void setOriginalSize(Point size) {
        this.originalSize.set(size.x, size.y);
    }

    public boolean isAnimating() {
        if (animator == null) return false;
        // Any nonzero start time counts as running.
        return (animator.startTime != 0);
    }

    /**
     * Average position of pointers 0 and 1.
     */
    protected void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Called on the UI thread: true after the file is written, false when Glide's decode fails or
     * is interrupted.
     */
    public interface OnSaveListener {
        public void onComplete(boolean saved);
    }

    // Save Cropped Bitmap Asynchronously
    public boolean saveCroppedAsync(final Activity ac, final Uri uri, final com.bumptech.glide.load.Key signatureKey, final String path, final OnSaveListener listener) {
        // Returns false at once when an input or the bitmap is missing. Otherwise it returns true
        // as soon as the worker thread starts, and the outcome arrives through the listener.
        // saveCroppedAsync calls cropModel without a null check, so setBitmap must have run first.
        if(ac == null || uri == null || baseBitmap == null || path == null) {
            return false;
        }

        // The longer side of AppState's target size is the pixel length the saved crop's longer
        // side is scaled to.
        ImageUtil.ImageSize size = AppState.computeTargetSize(ac);
        int maxDimension = Math.max(size.width, size.height);

        // The model's crop box is read by reference on the worker thread, so its values at the
        // moment the thread reads them are what gets cut.
        final RectF box = this.cropModel.cropRect;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Converts bitmap pixels to source pixels using the width ratio only. A 4000 px
                // source shown as a 1000 px bitmap gives 4.
                float scale_view = (float) originalSize.x / baseBitmap.getWidth();
                RectF window = new RectF();

                window.left = box.left * scale_view;
                window.top = box.top * scale_view;
                window.right = box.right * scale_view;
                window.bottom = box.bottom * scale_view;

                int baseWidth = baseBitmap.getWidth();
                int baseHeight = baseBitmap.getHeight();

                float scaleAfter = 1f;
                float reqWidth = 0, reqHeight = 0;

                // Picks a decode size for the whole image so that the window's longer side becomes
                // maxDimension. A 4000x3000 source with a 1000x800 window and a maxDimension of
                // 2000 gives 8000x6000, a scaleAfter of 2 and a 2000x1600 window.
                if(window.width() >= window.height()) {
                    reqWidth = (float) originalSize.x * maxDimension / window.width();
                    reqHeight = originalSize.y * reqWidth / originalSize.x;
                    scaleAfter = reqWidth / originalSize.x;
                } else {
                    reqHeight = (float) originalSize.y * maxDimension / window.height();
                    reqWidth = originalSize.x * reqHeight / originalSize.y;
                    scaleAfter = reqHeight / originalSize.y;
                }

                // Moves the window into the coordinates of the image decoded at the requested
                // size.
                window.left *= scaleAfter;
                window.top *= scaleAfter;
                window.right *= scaleAfter;
                window.bottom *= scaleAfter;

                // The signature key keeps this decode apart from other cached entries for the same
                // URI. The decoded size can differ from the request, which is why the region is
                // later clamped against the actual bitmap.
                Future future = Glide.with(ac)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .signature(signatureKey)
                        .load(uri)
                        .submit((int) reqWidth, (int) reqHeight);

                Bitmap imgOrg = null;
                try {
                    // get() blocks this worker thread until Glide finishes. Both failure types
                    // report false on the UI thread and end the thread.
                    imgOrg = (Bitmap) future.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onComplete(false);
                            }
                        }
                    });

                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onComplete(false);
                            }
                        }
                    });

                    return;
                }

                Bitmap cropped = null;
                Rect cropRegion = new Rect();

                // Window edges are truncated to whole pixels.
                cropRegion.set((int) window.left, (int) window.top, (int) window.right, (int) window.bottom);
                // Clamping uses the decoded bitmap's real size.
                cropRegion = clampSourceRect(imgOrg.getWidth(), imgOrg.getHeight(), cropRegion);

                // 전체 크롭이면 복사함.
                if (cropRegion.left == 0
                        && cropRegion.top == 0
                        && cropRegion.right == imgOrg.getWidth()
                        && cropRegion.bottom == imgOrg.getHeight()) {
                    // Bitmap.createBitmap can return the source itself when the region is the
                    // whole image; copying keeps Glide's bitmap from being recycled below.
                    cropped = imgOrg.copy(Bitmap.Config.ARGB_8888, false);
                } else {
                    cropped = Bitmap.createBitmap(imgOrg, cropRegion.left, cropRegion.top, cropRegion.width(), cropRegion.height());
                }

                // The format is chosen by whether "webp" appears anywhere in the path; both
                // formats are written at quality 100.
                if (path.contains("webp")) {
                    // webp 포맷으로 저장하기.
                    ImageUtil.saveBitmap(cropped, path, 100, Bitmap.CompressFormat.WEBP);
                } else {
                    ImageUtil.saveJpeg(cropped, path, 100);
                }

                // The cut-out is recycled after writing, and clearing the future target hands the
                // decoded bitmap back to Glide.
                if (cropped != null) {
                    cropped.recycle();
                }
                Glide.with(ac).clear((FutureTarget<?>) future);
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(true);
                        }
                    }
                });
            }
        });

        t.start();

        return true;
    }

    /*========================================
     * 얼굴 찾기 콜백
     ========================================*/

    public interface OnFaceDetectListener {
        /**
         * true when a face was found and the crop box was fitted to it.
         */
        void onComplete(boolean detected);
    }

    /**
     * Runs ML Kit face detection on baseBitmap. The callbacks are registered without an executor,
     * so the Tasks API runs them on the main thread. Every path closes the detector, sets the crop
     * box, sets ready and notifies the listener.
     */
    public void detectFaces(final Activity ac, final OnFaceDetectListener listener) {
        // Fast mode trades some accuracy for speed.
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .build();

        // Rotation 0: the bitmap is passed as it is displayed.
        InputImage image = InputImage.fromBitmap(baseBitmap, 0);
        FaceDetector faceDetector = FaceDetection.getClient(options);
        faceDetector.process(image)
                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                    @Override
                    public void onSuccess(List<Face> faces) {
                        // The detector is closed first in both callbacks.
                        faceDetector.close();
                        ready = true;

                        // With more than one face, the one whose box centre lies nearest the image
                        // centre is kept.
                        if (faces != null && faces.size() != 0) {
                            // 무게중심에 있는 하나만 골라 담는다.
                            float fsc = 1.0f;

                            PointF p1 = new PointF(image.getWidth() / 2.0f, image.getHeight() / 2.0f);
                            PointF p2 = new PointF();

                            double shortest = image.getWidth() * image.getHeight();
                            // found starts at 0, so the first face is the fallback choice.
                            int found = 0;
                            for (int i = 0; i < faces.size(); i++) {
                                Face face = faces.get(i);

                                double diff = 0;
                                p2.set(face.getBoundingBox().centerX(), face.getBoundingBox().centerY());
                                diff = Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
                                if (shortest > diff) {
                                    shortest = diff;
                                    found = i;
                                }
                            }

                            Face face = faces.get(found);

                            // The crop model is given the chosen face's box.
                            cropModel.setCenteredRect(face.getBoundingBox().left, face.getBoundingBox().top, face.getBoundingBox().width(), face.getBoundingBox().height());

                            p1.set(face.getBoundingBox().centerX(), face.getBoundingBox().centerY());
                            float lenWidth = face.getBoundingBox().width();
                            float lenHeight = face.getBoundingBox().height();

                            // The view's own crop box is set to 2.1 times the face width and 2.2
                            // times its height around the face centre. A 200x240 face centred at
                            // (500, 400) gives (290, 136, 710, 664).
                            float realWidth = 1.0f * lenWidth * 2.1f;
                            float realHeight = 1.0f * lenHeight * 2.2f;

                            cropRect.set(fsc * p1.x - realWidth / 2.0f,
                                    fsc * p1.y - realHeight / 2.0f,
                                    fsc * p1.x + realWidth / 2.0f,
                                    fsc * p1.y + realHeight / 2.0f);

                            ImageUtil.ImageSize expectedSize = AppState.computeTargetSize(ac);
                            // The target width is used as the minimum crop height, in source
                            // pixels.
                            float expectedHeight = expectedSize.width;

                            float effScale = 1f;
                            // Bitmap-to-source scale; it stays 1 while originalSize is unset.
                            Point original = HPhotoView.this.originalSize;

                            if(original.x > 0 && original.y > 0) {
                                effScale = (1.0f * original.x) / baseBitmap.getWidth();
                            }

                            // A box shorter than the target, in source pixels, is enlarged about
                            // its centre with its aspect kept. With a target of 1080, an effScale
                            // of 4 and a height of 200 (800 source px), the new height becomes
                            // 270.
                            if(cropRect.height() * effScale < expectedHeight) {
                                // 세로가 기준 크기 이상이 되도록 확대한다.
                                float centerX = cropRect.centerX();
                                float centerY = cropRect.centerY();
                                float heightReal = expectedHeight / effScale;
                                float widthReal = heightReal * (cropRect.width() / cropRect.height());

                                cropRect.set(centerX - widthReal / 2.0f, centerY - heightReal / 2.0f, centerX + widthReal / 2.0f, centerY + heightReal / 2.0f);

                                // Only the left and top are shifted back in here; clampRect then
                                // cuts any right or bottom overflow.
                                if (cropRect.left < 0) cropRect.offset(-cropRect.left, 0);
                                if (cropRect.top < 0) cropRect.offset(0, -cropRect.top);
                            }

                            HPhotoView.this.clampRect(HPhotoView.this.cropRect);

                            ready = true;
                            if (listener != null) {
                                listener.onComplete(true);
                            }
                        } else {
                            // 얼굴 못찾았을 경우,
                            HPhotoView.this.resetCropRect();

                            // No face found: the centred 60% default box is used and the listener
                            // gets false.
                            ready = true;
                            if (listener != null) {
                                listener.onComplete(false);
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        faceDetector.close();
                        // On detection failure, the same centred default box is used and the
                        // listener gets false.
                        resetCropRect();
                        ready = true;

                        if (listener != null) {
                            listener.onComplete(false);
                        }
                    }
                });
    }
}
