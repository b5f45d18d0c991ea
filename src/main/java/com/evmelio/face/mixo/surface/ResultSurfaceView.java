/*
 * Renders a comparison of two warped face images into an offscreen ARGB bitmap, and onDraw paints
 * that bitmap centred and scaled by the inherited matrix. setImages must run first: it builds the
 * bitmap, its canvas, the two texture paints and the scaled background, and without them the
 * drawing methods return early. setCurrentDST picks the current renderer and switchDrawer advances
 * it; startAnimation computes that renderer's score. onDraw draws animation frames until the
 * renderer reports finished, then a summary that uses all four per-mode scores. Methods that touch
 * shared drawing state lock on matrix.
 */
package com.evmelio.face.mixo.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvitia.base.util.ImageUtil;
import com.velvitia.base.util.Logger;
import com.evmelio.face.mixo.R;
import com.evmelio.face.mixo.util.AppState;
import com.evmelio.face.mixo.util.FaceMatchScorer;
import com.evmelio.face.mixo.util.FaceWarp;

public class ResultSurfaceView extends ZoomableView {

    public static final String KEY_MAIN_IMAGE				= "mainimage";
    public static final String KEY_FILTER					= "fwfilter";

    static final int STATE_IDLE = 0;
    static final int STATE_RUNNING = 1;

    /**
     * Values accepted by setCurrentDST: blend selects BasicRenderer, fade EyeRenderer, line
     * SlideFaceEffect and half SplitFaceEffect.
     */
    public static final int MODE_BLEND 		= 0;
    public static final int MODE_FADE 		= 1;
    public static final int MODE_LINE		= 2;
    public static final int MODE_HALF		= 3;

    FaceWarp sourceMesh = null;
    FaceWarp targetMesh = null;
    /**
     * Inverse of matrix, recomputed by fitBitmapToView.
     */
    Matrix inverseMatrix	= new Matrix();

    /**
     * Offscreen result image that canvas draws into and onDraw copies to the screen; each
     * setImages recycles it and replaces it.
     */
    Bitmap bitmap		= null;
    Canvas canvas		= null;
    Paint sourcePaint	= null;
    Paint targetPaint	= null;
    SurfaceListener callback = null;

    Paint bitmapPaint = null;
    BaseRenderer drawer = null;

    /**
     * Score of the most recently started renderer, passed to drawFrame on every frame.
     */
    double currentScore = 0;

    /**
     * Last score per mode; each stays at zero until that mode's animation starts, and drawResult
     * sums all four as the total.
     */
    double blendScore	= 0;
    double fadeScore	= 0;
    double lineScore	= 0;
    double halfScore	= 0;

    Bitmap background = null;

    int state = STATE_IDLE;

    public ResultSurfaceView(Context context) {
        super(context);
    }

    public ResultSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResultSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawResult(Canvas canvas) {
        if (this.drawer == null || sourceMesh == null || targetMesh == null)
            return;

        if (bitmap == null)
            return;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The summary receives the current mode's score and the sum of all four. For example,
        // blend 80 and fade 70 with the other two unset give score 80 and total 150 under
        // BasicRenderer; a renderer of any other type gets score 0.
        double total = blendScore + fadeScore + lineScore + halfScore;

        double score = 0;

        if (this.drawer instanceof BasicRenderer) {
            score = blendScore;
        } else if (this.drawer instanceof EyeRenderer) {
            score = fadeScore;
        } else if (this.drawer instanceof SlideFaceEffect) {
            score = lineScore;
        } else if (this.drawer instanceof SplitFaceEffect) {
            score = halfScore;
        }


        this.drawer.drawSummary(canvas, width, height, sourceMesh, targetMesh, sourcePaint, targetPaint, score, total);
    }

    /**
     * Draws mesh1's texture warped toward mesh2 by v. Once v passes 0.05, it overlays mesh2's
     * texture warped back by 1 - v, with alpha ramping from 0 at v=0.05. For example, v=0.5 gives
     * (0.45/0.9)*255 = 127, and v=1 computes 269, which is clamped to 255.
     */
    private void drawMorph(Canvas canvas, FaceWarp mesh1, FaceWarp mesh2, double v, Paint p1, Paint p2) {
        float[] verts = mesh1.interpolateMesh(mesh2, v);
        // The vertex count is the float array length, and meshCoords supplies texture coordinates
        // into the paint's bitmap shader.
        canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, mesh1.meshCoords, 0, null, 0, null, 0, 0, p1);
        if (v>0.05) {
            verts = mesh2.interpolateMesh(mesh1, 1 - v);
            int a = (int)((v - 0.05)/(0.95 - 0.05)*255);
            if (a>255) a = 255;
            p2.setAlpha(a);
            canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, mesh2.meshCoords, 0, null, 0, null, 0, 0, p2);
        }
    }

    private float getDrawStartY() {
        // Both are fractions of AppState.displayHeight; a 2000 px display gives a start of 60 and
        // a face height of 1900.
        return AppState.displayHeight * 0.03f;
    }

    private float getFaceHeight() {
        return AppState.displayHeight * 0.95f;
    }

    private void fitBitmapToView() {
        // Skips until the view has been laid out, so a setImages call before layout leaves the
        // matrix unfitted.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (sourceMesh == null || sourceMesh.bitmap == null) {
            return;
        }

        if (targetMesh == null || targetMesh.bitmap == null) {
            return;
        }

        // Centres the bitmap by translation, then scales it uniformly about the view centre by the
        // smaller fit ratio so all of it stays visible. For example, a 1080x1920 view with a
        // 720x1280 bitmap translates by (180, 320) and scales by 1.5.
        matrix.reset();
        float sx;
        if (getWidth() >= bitmap.getWidth()) {
            sx = getWidth() / 2 - bitmap.getWidth() / 2;
        } else {
            sx = getWidth() / 2 - bitmap.getWidth() / 2;
        }

        float sy;
        if (getHeight() >= bitmap.getHeight()) {
            sy = getHeight() / 2 - bitmap.getHeight() / 2;
        } else {
            sy = getHeight() / 2 - bitmap.getHeight() / 2;
        }

        matrix.postTranslate(sx, sy);

        float scaleW = (float) getWidth()  / (float) bitmap.getWidth();
        float scaleH = (float) getHeight() / (float) bitmap.getHeight();

        float scale = Math.min(scaleW, scaleH);

        matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

        // inverseMatrix is for mapping view points back to bitmap pixels.
        matrix.invert(inverseMatrix);

        // Also copies the fitted matrix into the inherited savedMatrix.
        savedMatrix.set(matrix);
    }

    private void startAnimation() {
        if (this.drawer == null) {
            return;
        }

        // Draws the renderer's preview into the offscreen bitmap without requesting a redraw.
        this.renderDrawer(false);

        if (this.drawer instanceof BasicRenderer) {
            // Each branch stores the score both in currentScore and in that mode's field, so
            // drawResult can show it beside the others. SlideFaceEffect reuses its renderer's
            // lastValue instead of computing a score.
            this.currentScore = this.blendScore = FaceMatchScorer.computeFaceMatchScore(this.sourceMesh, this.targetMesh, null);

        } else if (this.drawer instanceof EyeRenderer) {
            this.currentScore = this.fadeScore = FaceMatchScorer.computeEyeMatchScore(this.sourceMesh, this.targetMesh);

        } else if (this.drawer instanceof SlideFaceEffect) {
            this.currentScore = this.lineScore = this.drawer.lastValue;

            Logger.logVerbose("startAnimation instanceof DrawTypeLine Score : " + this.lineScore);

        } else if (this.drawer instanceof SplitFaceEffect) {
            SplitFaceEffect splitFaceEffect = (SplitFaceEffect) this.drawer;

            this.currentScore = this.halfScore = splitFaceEffect.computeMismatch(this.sourceMesh, this.targetMesh);
            Logger.logVerbose("startAnimation instanceof DrawTypeHalf Score : " + this.halfScore);
        }

        Logger.logVerbose("startAnimation mCurrentMixoScore : " + this.currentScore);

        // Starts the renderer's own animation, then tells the listener to play.
        this.drawer.startAnimation();

        if (this.callback != null) {
            this.callback.play();
        }
    }

    /**
     * True only when both warps exist and both of their bitmaps are present and not recycled.
     */
    public boolean hasBitmaps() {
        if (this.sourceMesh == null || this.sourceMesh.bitmap == null
                || this.sourceMesh.bitmap.isRecycled()) {
            return false;
        }
        if (this.targetMesh == null || this.targetMesh.bitmap == null
                || this.targetMesh.bitmap.isRecycled()) {
            return false;
        }
        return true;
    }

    /**
     * Draws the renderer's overlay into the offscreen canvas, then starts the animation. It does
     * nothing before setImages or when no renderer is set.
     */
    public void prepareDrawer() {

        if (bitmap == null || bitmap.isRecycled())
            return;

        if (drawer == null)
            return;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        this.drawer.drawOverlay(canvas, width, height, sourceMesh, targetMesh, sourcePaint, targetPaint);

        startAnimation();
    }


    public Bitmap getBitmapForSave() {
        // Returns the live offscreen bitmap itself, which the next setImages recycles.
        return this.bitmap;
    }

    /**
     * Advances the renderer in the fixed order none, BasicRenderer, EyeRenderer, SlideFaceEffect,
     * SplitFaceEffect. It returns true only when SplitFaceEffect is already active, and it leaves
     * that renderer in place. Moving to SlideFaceEffect starts no animation; it only asks the
     * callback to rewind.
     */
    public boolean switchDrawer() {
        synchronized (matrix) {
            boolean complete = false;
            if (this.drawer == null) {
                this.drawer = new BasicRenderer(this.background, this.getContext());
                startAnimation();

            } else if (this.drawer instanceof BasicRenderer) {
                this.drawer = new EyeRenderer(this.background, this.getContext());
                startAnimation();

            } else if (this.drawer instanceof EyeRenderer) {
                this.drawer = new SlideFaceEffect(this.background, this.getContext());

                if (this.callback != null) {
                    this.callback.rewind();
                }
            } else if (this.drawer instanceof SlideFaceEffect) {
                this.drawer = new SplitFaceEffect(this.background, this.getContext());
                startAnimation();

            } else if (this.drawer instanceof SplitFaceEffect) {
                complete = true;
            }

            return complete;
        }
    }

    public void finishDrawing() {
        if (this.drawer != null) {
            this.drawer.resetState();
        }
    }

    public void setImages(ImageUtil.ImageSize previewSize, FaceWarp sourceWarp, FaceWarp targetWarp) {
        synchronized (matrix) {
            sourceMesh = sourceWarp;
            targetMesh = targetWarp;

            // The old result bitmap is recycled before a new one of previewSize is created, so any
            // bitmap obtained earlier from getBitmapForSave can no longer be drawn.
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
            bitmap = Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
            canvas = null;
            canvas = new Canvas(bitmap);

            sourcePaint = null;
            sourcePaint = new Paint();
            // The REPEAT shaders make each warp's bitmap the texture that drawVertices samples
            // through the mesh coordinates.
            BitmapShader shader = new BitmapShader(sourceWarp.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            sourcePaint.setShader(shader);

            targetPaint = null;
            targetPaint = new Paint();
            BitmapShader shader2 = new BitmapShader(targetWarp.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            targetPaint.setShader(shader2);

            bitmapPaint = new Paint();
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(true);

            Bitmap rawBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg720_1);
            // The background is scaled to the preview size and passed to every renderer created
            // later; setCurrentDST does nothing until it exists.
            background = ImageUtil.scaleBitmap(rawBg, previewSize.width, previewSize.height);

            this.fitBitmapToView();
        }
    }

    public void applyFilter() {
        AppState.initProcessor();
        // Filters the offscreen bitmap into an RGB_565 copy and draws that copy back over the same
        // canvas, so setImages must have run first. The temporary copy is recycled right
        // afterwards.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        AppState.processor.filter(bitmap, resultBitmap, 1); // filter 적용
        canvas.drawBitmap(resultBitmap, 0, 0, null);
        resultBitmap.recycle();

    }

    public void renderDrawer(boolean postInvalidate) {
        if (this.sourceMesh == null || this.sourceMesh.bitmap == null) {
            return;
        }
        if (this.targetMesh == null || this.targetMesh.bitmap == null) {
            return;
        }
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }

        // The draw runs under the matrix lock, so a renderer swap or setImages cannot change the
        // drawing state partway through.
        synchronized (matrix) {
            if (this.drawer != null) {
                this.drawer.drawPreview(canvas, this.bitmap.getWidth(), this.bitmap.getHeight(), this.sourceMesh,
                        this.targetMesh, sourcePaint, targetPaint);
            }
        }

        if (postInvalidate) {
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(final Canvas outerCanvas) {
        super.onDraw(outerCanvas);

        synchronized (matrix) {
            final int color = getResources().getColor(R.color.process_bg);
            // The colour fills the whole view before the bitmap check, so a view without images
            // still shows it.
            outerCanvas.drawColor(color);

            if (this.bitmap == null || bitmap.isRecycled()) {
                return;
            }

            if (this.drawer != null) {
                outerCanvas.save();
                outerCanvas.concat(matrix);

                // While the renderer is unfinished, each onDraw advances one frame into the
                // offscreen canvas. On the call where the renderer becomes finished, the callback
                // is paused, and later calls draw the summary instead.
                if (!this.drawer.isFinished()) {
                    this.drawer.drawFrame(canvas, this.bitmap.getWidth(), this.bitmap.getHeight(),
                            this.sourceMesh, this.targetMesh, sourcePaint, targetPaint, currentScore);

                    if (this.drawer.isFinished()) {
                        if (this.callback != null) {
                            this.callback.pause();
                        }
                    }

                } else {
                    this.drawResult(canvas);
                }

                // The bitmap is drawn at the origin under the concatenated matrix, so
                // fitBitmapToView sets its position and scale. It is shown only while a renderer
                // is set.
                outerCanvas.drawBitmap(this.bitmap, 0, 0,null);
                outerCanvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            default:
                break;
        }

        // Returns true without calling the superclass, so every touch is consumed here and no
        // inherited gesture handling runs.
        return true;
    }

    public void setRunning(boolean running) {
        state = running ? STATE_RUNNING : STATE_IDLE;
    }

    public void setCallback(SurfaceListener callback) {
        this.callback = callback;
    }

    public void setCurrentDST(int selected) {
        if (this.background == null) {
            return;
        }

        synchronized (matrix) {
            // Unknown values leave the current renderer unchanged. A known value always creates a
            // new renderer, even for the mode already active, and no animation starts here.
            switch (selected) {
                case ResultSurfaceView.MODE_BLEND:
                    this.drawer = new BasicRenderer(this.background, this.getContext());
                    break;
                case ResultSurfaceView.MODE_FADE:
                    this.drawer = new EyeRenderer(this.background, this.getContext());
                    break;
                case ResultSurfaceView.MODE_LINE:
                    this.drawer = new SlideFaceEffect(this.background, this.getContext());
                    break;
                case ResultSurfaceView.MODE_HALF:
                    this.drawer = new SplitFaceEffect(this.background, this.getContext());
                    break;
            }
        }

        this.invalidate();
    }

}
