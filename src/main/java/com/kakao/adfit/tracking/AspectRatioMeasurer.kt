/*
 * Computes measure specs for a view so that its height follows a width-to-height ratio, within
 * optional maximum width and height. The owning view passes its specs to onMeasure and then reads
 * measuredWidth and measuredHeight, which hold measure specs rather than plain pixel sizes. The
 * display is tracked through attach and detach callbacks because the ratio path needs its metrics.
 * While the view is detached, onMeasure falls back to the resolved specs. Setting ratio or a
 * maximum requests a new layout only when the value actually changes.
 */
package com.kakao.adfit.tracking

import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import kotlin.math.min

internal class AspectRatioMeasurer @JvmOverloads constructor(
    private val view: View,
    ratio: Float = DEFAULT_ASPECT_RATIO,
    maxWidth: Int = 0,
    maxHeight: Int = 0
) {

    /**
     * Set while the view is attached to a window and cleared on detach; onMeasure skips the ratio
     * while it is null.
     */
    private var display: Display? = null
    /**
     * Reused on every measure pass and filled by display.getMetrics.
     */
    private val metrics = DisplayMetrics()

    var ratio: Float = ratio
        set(value) {
            if (field != value) {
                field = value
                view.requestLayout()
            }
        }

    var maxWidth: Int = maxWidth
        set(value) {
            if (field != value) {
                field = value
                view.requestLayout()
            }
        }

    var maxHeight: Int = maxHeight
        set(value) {
            if (field != value) {
                field = value
                view.requestLayout()
            }
        }

    var measuredWidth: Int = 0
        private set

    var measuredHeight: Int = 0
        private set

    init {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                display = v.display
            }

            override fun onViewDetachedFromWindow(v: View) {
                display = null
            }
        })
    }

    fun setMaxSize(maxWidth: Int, maxHeight: Int) {
        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
    }

    private fun setMeasuredSize(width: Int, height: Int) {
        measuredWidth = width
        measuredHeight = height
    }

    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)

        // When the parent fixes both sizes, the specs pass through unchanged, and the ratio and
        // maximums are ignored.
        if (widthSpecMode == View.MeasureSpec.EXACTLY &&
            heightSpecMode == View.MeasureSpec.EXACTLY
        ) {
            setMeasuredSize(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val width = resolveSpec(widthMeasureSpec, widthSpecMode, maxWidth)
        val height = resolveSpec(heightMeasureSpec, heightSpecMode, maxHeight)
        if (ratio > 0) {
            val display = display ?: run {
                setMeasuredSize(width, height)
                return
            }

            display.getMetrics(metrics)
            // Width starts from the shorter display side so rotation does not change it. It is
            // then capped by the resolved spec's size, which carries maxWidth.
            var measuredWidth = min(metrics.widthPixels, metrics.heightPixels)
            if (View.MeasureSpec.getMode(width) != View.MeasureSpec.UNSPECIFIED) {
                measuredWidth = min(measuredWidth, View.MeasureSpec.getSize(width))
            }
            // If the display reports no size, the width falls back to the resolved spec size; if
            // that is also zero, the resolved specs are used as they are.
            if (measuredWidth <= 0) {
                measuredWidth = View.MeasureSpec.getSize(width)
                if (measuredWidth <= 0) {
                    setMeasuredSize(width, height)
                    return
                }
            }

            // Rounds to the nearest pixel: a width of 1080 with ratio 16/9 gives 607.5 + 0.5 =
            // 608.0, so the height is 608.
            var measuredHeight = (measuredWidth / ratio + 0.5f).toInt()
            if (View.MeasureSpec.getMode(height) != View.MeasureSpec.UNSPECIFIED) {
                val maxHeight = View.MeasureSpec.getSize(height)
                // A height over the allowed size is capped, and the width shrinks to keep the
                // ratio: with ratio 16/9 and a cap of 450, the width is 800 + 0.5 = 800.5, so 800.
                if (measuredHeight > maxHeight) {
                    measuredWidth = (maxHeight * ratio + 0.5f).toInt()
                    measuredHeight = maxHeight
                }
            }

            // A side that the parent fixed exactly keeps its original spec; the other side gets an
            // EXACTLY spec of the computed size.
            setMeasuredSize(
                if (widthSpecMode != View.MeasureSpec.EXACTLY) View.MeasureSpec.makeMeasureSpec(
                    measuredWidth,
                    View.MeasureSpec.EXACTLY
                ) else width,
                if (heightSpecMode != View.MeasureSpec.EXACTLY) View.MeasureSpec.makeMeasureSpec(
                    measuredHeight,
                    View.MeasureSpec.EXACTLY
                ) else height
            )
            return
        }

        setMeasuredSize(width, height)
    }

    /**
     * Turns a spec into an AT_MOST spec capped by dim, so AT_MOST 500 with dim 300 and UNSPECIFIED
     * with dim 300 both give AT_MOST 300. A dim of zero or less, or an EXACTLY spec, returns the
     * spec unchanged.
     */
    private fun resolveSpec(spec: Int, specMode: Int, dim: Int): Int {
        if (dim <= 0 || specMode == View.MeasureSpec.EXACTLY) {
            return spec
        }

        val measuredDim = if (specMode != View.MeasureSpec.UNSPECIFIED) {
            min(dim, View.MeasureSpec.getSize(spec))
        } else {
            dim
        }
        return View.MeasureSpec.makeMeasureSpec(measuredDim, View.MeasureSpec.AT_MOST)
    }

    companion object {
        /**
         * Width over height, so a width of 1600 pairs with a height of 900.
         */
        private const val DEFAULT_ASPECT_RATIO = 16.0f / 9.0f
    }
}
