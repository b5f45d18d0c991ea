package com.evmelio.face.mixo.fragment;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.velvitia.base.util.DisplayUtil;
import com.evmelio.face.mixo.util.AppState;

/**
 * Draggable/resizable overlay to represent the cropping area on the image being viewed.
 */
public class CropOverlay {
    private static final String TAG = AppState.formatTag(CropOverlay.class);

    // Mode of the cropping operations against the overlay.
    public static final int MODE_NONE = 0;
    /**
     * Values 1 to 8 name the corner or edge midpoint grabbed in onTouchDown. MODE_NONE makes
     * onTouchMove move the whole rectangle instead of resizing it.
     */
    public static final int MODE_TOP_LEFT = 1;
    public static final int MODE_TOP_RIGHT = 2;
    public static final int MODE_TOP = 3;
    public static final int MODE_LEFT = 4;
    public static final int MODE_BOTTOM_LEFT = 5;
    public static final int MODE_BOTTOM = 6;
    public static final int MODE_BOTTOM_RIGHT = 7;
    public static final int MODE_RIGHT = 8;

    // Desired tolerance (in screen coordinates [dp]) for events when resizing the cropping rect.
    public static final int TOUCH_RADIUS_DP = 25;

    // The actual rectangle representing the cropped area.
    RectF cropRect = new RectF();

    // The rectangle being saved/restored.
    RectF savedRect = new RectF();

    // The rectangle being saved before maximizing.
    RectF rectBeforeToggle = new RectF();

    // True when the crop rect is maximized to fill the view.
    boolean maximized = false;

    // Represents the screen (or bitmap) size of the whole viewport.
    int viewWidth = 1;
    int viewHeight = 1;

    // The aspect ratio to maintain when the cropping rect is resized.
    float aspectRatio = 1.0f;

    // The aspect ratio of the visible viewport.
    float viewAspectRatio = 1.0f;

    // True when maintaining the aspect ratio of the cropping area.
    boolean fixedAspect = false;

    // Mode of the interaction currently being performed against the cropping overlay.
    int dragMode = MODE_NONE;

    /**
     * Construct with the initial viewport size.
     * @param viewWidth Width of the viewport.
     * @param viewHeight Height of the viewport.
     */
    public CropOverlay(int viewWidth, int viewHeight) {
        // With this constructor fixedAspect stays false, so aspectRatio is never applied.
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        initCropRect();
    }

    /**
     * Construct with the initial viewport and item sizes maintain a
     * crop rectangle which is proportional to the item within the
     * viewport.
     * @param viewWidth The initial viewport width.
     * @param viewHeight The initial viewport height.
     * @param aspectWidth The width of the item's aspect ratio.
     * @param aspectHeight The height of the item's aspect ratio.
     */
    public CropOverlay(int viewWidth, int viewHeight, int aspectWidth, int aspectHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // A zero or negative aspect dimension gives a free-form crop instead.
        if (aspectWidth > 0 && aspectHeight > 0) {
            fixedAspect = true;
            aspectRatio = (float)aspectWidth / (float)aspectHeight;
            viewAspectRatio = (float)viewWidth / (float)viewHeight;
            float centerX = viewWidth / 2.0f;
            float centerY = viewHeight / 2.0f;

            float initialWidth, initialHeight;
            // Sixty percent of the limiting side is used. For example, a 1000x800 view (1.25) with
            // 4:3 (1.333) takes width 600 and height 450, giving (200,175,800,625).
            if (aspectRatio < viewAspectRatio) {
                // The height of the default crop area slightly smaller than the view.
                initialHeight = viewHeight * 0.6f;
                initialWidth = initialHeight * aspectRatio;
            } else {
                initialWidth = viewWidth * 0.6f;
                initialHeight = initialWidth / aspectRatio;
            }
            cropRect.set(centerX - initialWidth/2, centerY - initialHeight/2,
                         centerX + initialWidth/2, centerY + initialHeight/2);
            // Copy to savedRect because the first onTouchMove restores from it.
            savedRect.set(cropRect);
        } else {
            fixedAspect = false;
            initCropRect();
        }
    }

    /**
     * The hit area is a square of side 2*radius, with inclusive edges, not a circle.
     */
    private boolean isNearPoint(float radius, float referenceX, float referenceY,
                                float currentX, float currentY) {
        return (currentX >= (referenceX - radius) && currentX <= (referenceX + radius) &&
                currentY >= (referenceY - radius) && currentY <= (referenceY + radius));
    }

    /**
     * Converts the dp radius into image coordinates. If the image is shown at 2x, a 50 px radius
     * becomes 25 image units.
     */
    private float touchTolerance(Context context, Matrix imageMatrix) {
        float toleranceRadius = DisplayUtil.dpToPx(context, TOUCH_RADIUS_DP);
        Matrix inv = new Matrix();
        imageMatrix.invert(inv);
        // Only the horizontal length of the mapped segment is used. The difference of the two
        // mapped points cancels the matrix translation.
        float[] points = new float[] {0, 0, toleranceRadius, 0};
        inv.mapPoints(points);
        return Math.abs(points[2] - points[0]);
    }

    /**
     * Adjust all edges independently by the passed deltas. Does not
     * enforce any aspect ratio.
     * @param rect The rect to adjust.
     * @param left The amount to expand/shrink the left edge.
     * @param top The amount to expand/shrink the top edge.
     * @param right The amount to expand/shrink the right edge.
     * @param bottom The amount to expand/shrink the bottom edge.
     */
    private void adjustEdges(RectF rect, float left, float top, float right, float bottom) {
        rect.left += left;
        rect.top += top;
        rect.right += right;
        rect.bottom += bottom;
    }

    /**
     * Alter the size the cropping rect by the passed amount and ensure
     * that all aspect ratios and rectangle bounds are maintained, and
     * visible minimum size.
     * @param minWidth The minimum width that must be shown.
     * @param minHeight The minimum height that must be shown.
     * @param dLeft Delta to apply to the left edge.
     * @param dTop Delta to apply to the top edge.
     * @param dRight Delta to apply to the right edge.
     * @param dBottom Delta to apply to the bottom edge.
     */
    private void resizeRect(float minWidth, float minHeight, float dLeft, float dTop, float dRight, float dBottom) {

        // Resize the rect
        RectF newRect = new RectF(cropRect);
        // Work on a copy so cropRect changes only once all limits are applied.
        adjustEdges(newRect, dLeft, dTop, dRight, dBottom);

        // Ensure that the cropping rectangle remains visible, and the minimum
        // size is still resepcted.
        clipRect(newRect, 0f, 0f, viewWidth, viewHeight);
        // A zero left or top delta means that edge is anchored, so the minimum size grows from the
        // opposite side.
        enforceMinSize(newRect, minWidth, minHeight, dLeft == 0, dTop == 0);
        float newViewRectAspect = newRect.width() / newRect.height();
        // Only the longer side is shortened to match aspectRatio. This step therefore never moves
        // an edge outward past the clip above.
        if (newViewRectAspect > aspectRatio) {
            // The rect is wider than the desired aspect ratio.
            float expectedLimitedWidth = newRect.height() * aspectRatio;
            if (dLeft == 0) {
                // The left edge has not moved, so just adjust the right edge.
                newRect.right = newRect.left + expectedLimitedWidth;
            } else if (dLeft != 0 && dRight != 0) {
                // Both the left and right edges have moved. Keep the rect centered horizontally.
                newRect.left = newRect.centerX() - expectedLimitedWidth / 2;
                newRect.right = newRect.left + expectedLimitedWidth;
            } else {
                // Only the left edge has moved, so adjust the left edge.
                newRect.left = newRect.right - expectedLimitedWidth;
            }
        } else {
            // The rect is taller than the desired aspect ratio.
            float expectedLimitedHeight = newRect.width() / aspectRatio;
            if (dTop == 0) {
                // The top edge has not moved, so just adjust the bottom edge.
                newRect.bottom = newRect.top + expectedLimitedHeight;
            } else if (dTop != 0 && dBottom != 0) {
                // Both the top and bottom edges have moved. Keep the rect centered vertically.
                newRect.top = newRect.centerY() - expectedLimitedHeight / 2;
                newRect.bottom = newRect.top + expectedLimitedHeight;
            } else {
                // Only the top edge has moved, so adjust the top edge.
                newRect.top = newRect.bottom - expectedLimitedHeight;
            }
        }

        // Save the aspect ratio adjusted rectangle.
        cropRect.set(newRect);
    }

    /**
     * Free-form default: 60% of each view dimension, centered. For example, 1000x800 gives
     * (200,160,800,640).
     */
    private void initCropRect() {
        float centerX = viewWidth / 2.0f;
        float centerY = viewHeight / 2.0f;
        cropRect.set(centerX - viewWidth * 0.6f/2f, centerY - viewHeight * 0.6f/2f,
                     centerX + viewWidth * 0.6f/2f, centerY + viewHeight * 0.6f/2f);
        // Keep savedRect in step so the next gesture starts from this rectangle.
        savedRect.set(cropRect);
    }

    /**
     * Resize the rect by the passed deltas.
     * @param viewMatrix Matrix used to get the viewport to move with the image.
     * @param x The x delta by which to resize the rect.
     * @param y The y delta by which to resize the rect.
     */
    private void resizeFromTouch(Matrix viewMatrix, float x, float y) {
        // Convert the user gesture coordinates into the displayed
        // image coordinates.
        Matrix inv = new Matrix();
        viewMatrix.invert(inv);
        // Map both the origin and the delta, then subtract. This removes the matrix translation
        // and leaves only scale and rotation applied to the drag.
        float[] points = new float[]{0, 0, x, y};
        inv.mapPoints(points);
        x = points[2] - points[0];
        y = points[3] - points[1];

        // Limit the size of the cropping rectangle to a percentage of the base image.
        final float limitedMinWidth = viewWidth * 0.15f;
        final float limitedMinHeight = viewHeight * 0.15f;

        if (fixedAspect) {
            // Apply an appropriate factor to each edge based on the current 'drag mode'.
            float left = 0;
            float right = 0;
            float top = 0;
            float bottom = 0;
            // Edge deltas are chosen so the change keeps aspectRatio. With aspectRatio 2 in
            // MODE_RIGHT and x=20, right moves +20, top -5 and bottom +5, so width grows 20 and
            // height 10.
            switch (dragMode) {
                case MODE_NONE: return;
                case MODE_BOTTOM_LEFT: left = x; bottom = -x / aspectRatio; break;
                case MODE_BOTTOM: left = -y * aspectRatio / 2f; right = aspectRatio * y / 2f; bottom = y; break;
                case MODE_BOTTOM_RIGHT: right = x; bottom = x / aspectRatio; break;
                case MODE_LEFT: left = x; top = x / aspectRatio / 2f; bottom = -x / aspectRatio / 2f; break;
                case MODE_RIGHT: top = -x / aspectRatio / 2f; right = x; bottom = x / aspectRatio / 2f; break;
                case MODE_TOP: left = y * aspectRatio / 2f; top = y; right = -y * aspectRatio / 2f; break;
                case MODE_TOP_LEFT: left = x; top = x / aspectRatio; break;
                case MODE_TOP_RIGHT: top = -x / aspectRatio; right = x; break;
            }
            // An unlisted mode leaves all four deltas at zero.
            resizeRect(limitedMinWidth, limitedMinHeight, left, top, right, bottom);
        } else {
            boolean minX = false, minY = false, maxX = false, maxY = false;
            switch(dragMode) {
                case MODE_NONE:          return;
                case MODE_TOP_LEFT:      minX = true; minY = true; break;
                case MODE_TOP_RIGHT:     maxX = true; minY = true; break;
                case MODE_BOTTOM_LEFT:   minX = true; maxY = true; break;
                case MODE_BOTTOM_RIGHT:  maxX = true; maxY = true; break;
                case MODE_TOP:           minY = true; break;
                case MODE_BOTTOM:        maxY = true; break;
                case MODE_LEFT:          minX = true; break;
                case MODE_RIGHT:         maxX = true; break;
                default:                 break;
            }

            // Make sure that the minimum width/height are respected, as well as the crop rectangle remaining
            // inside the image.
            if (minX) {
                // Each moved edge is pulled back to honour the minimum size. The opposite edge
                // never moves.
                cropRect.left += x;
                if (cropRect.width() < limitedMinWidth) {
                    cropRect.left = cropRect.right - limitedMinWidth;
                }
            }
            if (minY) {
                cropRect.top += y;
                if (cropRect.height() < limitedMinHeight) {
                    cropRect.top = cropRect.bottom - limitedMinHeight;
                }
            }
            if (maxX) {
                cropRect.right += x;
                if (cropRect.width() < limitedMinWidth) {
                    cropRect.right = cropRect.left + limitedMinWidth;
                }
            }
            if (maxY) {
                cropRect.bottom += y;
                if (cropRect.height() < limitedMinHeight) {
                    cropRect.bottom = cropRect.top + limitedMinHeight;
                }
            }
            // This runs after the minimum-size checks, so near the view border the bounds win over
            // the minimum size.
            clampEdges(cropRect);
        }
    }

    /**
     * Move the current cropping rectangle by the given delta amount.
     * @param imageMatrix Image matrix to map the user coordinates into the
*                    viewer coordinates.
     * @param x The x delta amount to move.
     * @param y The y delta amount to move.
     */
    private void moveCropRect(Matrix imageMatrix, float x, float y) {
        Matrix inv = new Matrix();
        imageMatrix.invert(inv);
        float[] points = new float[] {0, 0, x, y};
        inv.mapPoints(points);
        x = points[2] - points[0];
        y = points[3] - points[1];

        // Offset the current cropping rectangle by the given deltaX/deltaY.
        cropRect.offset(x, y);

        // Make sure the move is within the bounds of the image.
        clampToBounds(cropRect);
    }

    /**
     * Offsets the passed rectangle as needed to defensively ensure that all of the rectangle is still
     * within the viewport.
     * @param rect The rect to be moved.
     */
    private void clampToBounds(RectF rect) {
        // Checks run left, top, right, bottom, and later ones win. A rectangle wider than the view
        // ends flush with the right edge and keeps a negative left.
        float offsetX, offsetY = 0;
        if (rect.left < 0) {
            offsetX = -rect.left;
            rect.offset(offsetX, 0);
        }
        if (rect.top < 0) {
            offsetY = -rect.top;
            rect.offset(0, offsetY);
        }
        if (rect.right > viewWidth) {
            offsetX = viewWidth - rect.right;
            rect.offset(offsetX, 0);
        }
        if (rect.bottom > viewHeight) {
            offsetY = viewHeight - rect.bottom;
            rect.offset(0, offsetY);
        }
    }

    /**
     * Clips the passed rect so that all of its edges individually represent a coordinate within the viewport.
     * @param rect The rect to be clipped.
     */
    private void clampEdges(RectF rect) {
        // Unlike clampToBounds, this can shrink the rectangle. The far edges are capped at
        // viewWidth - 1 and viewHeight - 1.
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right >= viewWidth) {
            rect.right = viewWidth - 1;
        }
        if (rect.bottom >= viewHeight) {
            rect.bottom = viewHeight - 1;
        }
    }

    /**
     * Applies restrictions to the passed rectangle directly, such that it must be within the passed coordinate range.
     * @param rect The rectangle to adjust.
     * @param left The left-most bounded coordinate.
     * @param top The top-most bounded coordinate.
     * @param right The right-most bounded coordinate.
     * @param bottom The bottom-most bounded coordinate.
     */
    private void clipRect(RectF rect, float left, float top, float right, float bottom) {
        // Bounds are taken as given here, so right may equal viewWidth.
        rect.left = Math.max(rect.left, left);
        rect.top = Math.max(rect.top, top);
        rect.right = Math.min(rect.right, right);
        rect.bottom = Math.min(rect.bottom, bottom);
    }

    /**
     * Applies restrictions to the passed rectangle directly, such that the minimum width and height re enforced.
     * Each dimension below its minimum is widened from the fixed edge or the opposite one.
     * @param rect The rectangle to adjust.
     * @param minWidth The minimum width allowed for the rectangle.
     * @param minHeight The minimum height allowed for the rectangle.
     * @param xOffsetFixed True to keep the left edge and move the right one.
     * @param yOffsetFixed True to keep the top edge and move the bottom one.
     */
    private void enforceMinSize(RectF rect, float minWidth, float minHeight,
                                boolean xOffsetFixed, boolean yOffsetFixed) {
        // Only one edge per axis moves: the far edge when the near one is fixed, otherwise the
        // near edge.
        if (rect.left + minWidth > rect.right) {
            if (xOffsetFixed) {
                rect.right = rect.left + minWidth;
            } else {
                rect.left = rect.right - minWidth;
            }
        }
        if (rect.top + minHeight > rect.bottom) {
            if (yOffsetFixed) {
                rect.bottom = rect.top + minHeight;
            } else {
                rect.top = rect.bottom - minHeight;
            }
        }
    }

    /**
     * Applies restrictions to the passed rectangle directly, such that it is no larger than the
     * largest rectangle with the crop aspect ratio that fits the view.
     * @param rect The rectangle to adjust.
     */
    private void enforceAspectRatio(RectF rect) {
        // Determine the dimensions that would fit the view-aspect ratio.
        float fixedWidth = viewWidth;
        float fixedHeight = viewHeight;
        // This yields the largest rectangle with aspectRatio that fits the view.
        if (aspectRatio < viewAspectRatio) {
            // Narrower than the view, so the height is the limit.
            fixedWidth = fixedHeight * aspectRatio;
        } else {
            // Wider than the view, so the width is the limit.
            fixedHeight = fixedWidth / aspectRatio;
        }
        // Only right and bottom move, so left and top stay put. Each side is capped independently,
        // one unit under the fit.
        if (rect.width() >= fixedWidth) {
            rect.right = rect.left + fixedWidth - 1.f;
        }
        if (rect.height() >= fixedHeight) {
            rect.bottom = rect.top + fixedHeight - 1.f;
        }
    }

    /**
     * Chooses dragMode from where the touch lands, in image coordinates, relative to the current
     * crop rectangle.
     */
    public void onTouchDown(Context context, MotionEvent event, Matrix imageMatrix) {
        Matrix inv = new Matrix();
        float touchRadius = touchTolerance(context, imageMatrix);
        imageMatrix.invert(inv);
        float[] point = new float[] {event.getX(), event.getY()};
        inv.mapPoints(point);
        RectF pixelRect = new RectF();

        // Determine if the touch action should be treated as action on a corner, edge, or inside of the rectangle.
        pixelRect.left = cropRect.left;
        pixelRect.top = cropRect.top;
        pixelRect.right = cropRect.right;
        pixelRect.bottom = cropRect.bottom;
        // Corners are tested before edge midpoints, so where the zones overlap a corner wins. On a
        // tiny rectangle the order top-left, top-right, bottom-left, bottom-right decides.
        if (isNearPoint(touchRadius, pixelRect.left, pixelRect.top, point[0], point[1])) {
            dragMode = MODE_TOP_LEFT;
        } else if (isNearPoint(touchRadius, pixelRect.right, pixelRect.top, point[0], point[1])) {
            dragMode = MODE_TOP_RIGHT;
        } else if (isNearPoint(touchRadius, pixelRect.left, pixelRect.bottom, point[0], point[1])) {
            dragMode = MODE_BOTTOM_LEFT;
        } else if (isNearPoint(touchRadius, pixelRect.right, pixelRect.bottom, point[0], point[1])) {
            dragMode = MODE_BOTTOM_RIGHT;
        } else {
            // Edge handles are only square zones around each edge midpoint, not the whole edge.
            float midX = (pixelRect.left + pixelRect.right) / 2;
            if (isNearPoint(touchRadius, midX, pixelRect.top, point[0], point[1])) {
                dragMode = MODE_TOP;
            } else {
                float midY = (pixelRect.top + pixelRect.bottom) / 2;
                if (isNearPoint(touchRadius, pixelRect.left, midY, point[0], point[1])) {
                    dragMode = MODE_LEFT;
                } else if (isNearPoint(touchRadius, pixelRect.right, midY, point[0], point[1])) {
                    dragMode = MODE_RIGHT;
                } else if (isNearPoint(touchRadius, midX, pixelRect.bottom, point[0], point[1])) {
                    dragMode = MODE_BOTTOM;
                } else {
                    // Any other touch, inside or outside the rectangle, makes the following drag
                    // move the rectangle.
                    dragMode = MODE_NONE;
                }
            }
        }
    }

    public void onTouchMove(Matrix imageMatrix, float x, float y) {
        // Restore the last saved crop rectangle before applying the current gesture delta.
        cropRect.set(savedRect);

        // Adjust the current cropping rectangle based on the change in the control location.
        if (dragMode == MODE_NONE) {
            moveCropRect(imageMatrix, x, y);
        } else {
            resizeFromTouch(imageMatrix, x, y);
        }
    }

    /**
     * Alter the current cropping rectangle by the deltas relating to the user's 'pinch' gesture.
     * @param matrix Current image matrix.
     * @param x X delta of the pinch gesture.
     */
    public void onScale(Matrix matrix, float x) {
        // Same rule as onTouchMove: x is the total stretch since the last saveCropRect.
        cropRect.set(savedRect);

        // Determine the pinch stretch in image-relative coordinates.
        Matrix inv = new Matrix();
        matrix.invert(inv);
        float[] points = new float[] {0, 0, x, 0};
        inv.mapPoints(points);
        // Halved because both opposite edges move, so the size changes by the full stretch. A
        // stretch of 40 moves each side by 20.
        x = (points[2] - points[0]) / 2;

        // Limit the size of the cropping rectangle to a percentage of the base image.
        final float limitedMinWidth = viewWidth * 0.15f;
        final float limitedMinHeight = viewHeight * 0.15f;

        if (fixedAspect) {
            // When maintaining an aspect ratio one must consider the orientation of the image
            // to ensure that the crop rectangle continues to reflect the image.
            RectF newRect = new RectF(cropRect);
            float top = 0f, left = 0f, bottom = 0f, right = 0f;
            if (aspectRatio < viewAspectRatio) {
                // Limits shrinking so the height stops exactly at the minimum. Height 300, minimum
                // 150 and x=-100 give x=-75, so the height is 150.
                if (newRect.height() + x * 2 < limitedMinHeight) {
                    x = (limitedMinHeight - newRect.height()) / 2;
                }
                top = x;
                bottom = x;
                // Width follows height through the ratio, keeping the rectangle proportional.
                x = aspectRatio * x;
                left = x;
                right = x;
            } else {
                if (newRect.width() + x * 2 < limitedMinWidth) {
                    x = (limitedMinWidth - newRect.width()) / 2;
                }
                top = x / aspectRatio;
                bottom = x / aspectRatio;
                left = x;
                right = x;
            }

            // Left and top are negated so a positive x grows the rectangle on all sides.
            adjustEdges(newRect, -left, -top, right, bottom);
            // Both flags are true, so any growth needed here extends right and bottom.
            enforceMinSize(newRect, limitedMinWidth, limitedMinHeight, true, true);
            // The order is size first, then the ratio cap, then shifting into view. Shifting does
            // not resize.
            enforceAspectRatio(newRect);
            clampToBounds(newRect);
            cropRect.set(newRect);
        } else {
            // Grow or shrink every edge of the rectangle by the passed delta.
            adjustEdges(cropRect, -x, -x, x, x);

            // Retrieve the center point of the rectangle that should not move.
            float centerX = cropRect.centerX();
            float centerY = cropRect.centerY();

            // If the horizontal or vertical dimensions is smaller than the minimum threshold then
            // adjust it to be equivalent to the threshold.
            if (cropRect.width() < limitedMinWidth) {
                cropRect.left = centerX - (limitedMinWidth/2);
                cropRect.right = centerX + (limitedMinWidth/2);
            }

            if (cropRect.height() < limitedMinHeight) {
                cropRect.top = centerY - (limitedMinHeight/2);
                cropRect.bottom = centerY + (limitedMinHeight/2);
            }

            clampEdges(cropRect);
        }
    }

    /**
     * Save the current cropping rectangle as the base for the next gesture.
     */
    public void saveCropRect() {
        savedRect.set(cropRect);
    }

    /**
     * Center the cropping rectangle on the given area, enlarged to 1.5 times its width and
     * twice its height, limited to the view size and, when fixed, to the crop aspect ratio.
     * @param left Left coordinate of the area.
     * @param top Top coordinate of the area.
     * @param width Width of the area.
     * @param height Height of the area.
     */
    public void setCenteredRect(float left, float top, float width, float height) {
        // Example: a 100x100 area becomes 150x200. It then moves up 10 and is centered, so it
        // starts 25 left of and 60 above the area.
        float newWidth = width * 1.5f;
        float newHeight = height * 2;

        // Limit the size of the recentered rectangle to that of the current viewport.
        if (newWidth > viewWidth) {
            newWidth = viewWidth;
        }
        if (newHeight > viewHeight) {
            newHeight = viewHeight;
        }

        // Both branches derive the free side from a capped one. The result therefore still fits
        // inside the view.
        if (fixedAspect) {
            if (aspectRatio < viewAspectRatio) {
                // Narrower than the view, so the height is the limit.
                newWidth = newHeight * aspectRatio;
            } else {
                // Wider than the view, so the width is the limit.
                newHeight = newWidth / aspectRatio;
            }
        }

        // Shift the cropping rect up by a twentieth of its height.
        top -= (newHeight / 20);

        // Center the cropping rectangle around the area.
        left += (width / 2) - (newWidth / 2);
        top += (height / 2) - (newHeight / 2);

        // Make sure the cropping rect is properly bounded within the viewport.
        if (left < 0) left = 0;
        if (top < 0) top = 0;

        // Establish the new cropping rectangle.
        cropRect.set(left, top, left + newWidth, top + newHeight);

        clampToBounds(cropRect);
        clampEdges(cropRect);

        // Update savedRect so the next gesture starts from the new rectangle.
        savedRect.set(cropRect);
    }

    /**
     * Sets the cropping region to either fill the entire view,
     * or reverts to the rectangle it had before.
     */
    public void toggleMaximize() {
        // savedRect is not changed here. Gestures restore savedRect unless saveCropRect runs after
        // toggling.
        if (!maximized) {
            // Record the rectangle only when maximizing. Restoring returns to it and drops any
            // edits made while maximized.
            rectBeforeToggle.set(cropRect);
            if (fixedAspect) {
                // Calculate the largest possible rectangle that fits the view while maintaining aspect ratio.
                float maximizedWidth = viewWidth;
                float maximizedHeight = viewHeight;
                if (aspectRatio < viewAspectRatio) {
                    // Narrower than the view, so fill the height.
                    maximizedWidth = maximizedHeight * aspectRatio;
                } else {
                    // Wider than the view, so fill the width.
                    maximizedHeight = maximizedWidth / aspectRatio;
                }
                // And now set the rectangle around the center of the view.
                cropRect.left = ((float)viewWidth/2) - (maximizedWidth/2);
                cropRect.right = cropRect.left + maximizedWidth;
                cropRect.top = ((float)viewHeight/2) - (maximizedHeight/2);
                cropRect.bottom = cropRect.top + maximizedHeight;
                clampEdges(cropRect);
            } else {
                // The far edges are set to the last coordinate, matching clampEdges.
                cropRect.set(0, 0, viewWidth-1, viewHeight-1);
            }
        } else {
            cropRect.set(rectBeforeToggle);
        }
        maximized = !maximized;
    }

    /**
     * End any current drag event. This is permanent for the current touch 'session', use
     * onTouchDown to begin a new one.
     */
    public void endDrag() {
        // After this, onTouchMove moves rather than resizes until onTouchDown picks a new mode.
        dragMode = MODE_NONE;
    }
}
