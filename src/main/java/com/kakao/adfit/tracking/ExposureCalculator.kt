/*
 * Measures how much of a view is really exposed. It starts from the view's visible rect and walks
 * up through its ancestors, collecting the later-drawn siblings that overlap it. It then subtracts
 * the union of those overlaps before dividing by the view's full area. getExposureRatio puts
 * minimum-size gates in front of getViewableRatio, and unionArea is the sweep that counts
 * overlapping covers once.
 */
package com.kakao.adfit.tracking

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import kotlin.math.min

/**
 * Share of a view's area that is on screen: inside its visible rect and not under a view drawn
 * after it (a later sibling of the view or of an ancestor) whose alpha is above overlayMaxAlpha.
 */
internal object ExposureCalculator {

    /**
     * As getViewableRatio, but 0 while the visible part is narrower than minWidth or lower than
     * minHeight, each capped at the view's own size.
     */
    fun getExposureRatio(view: View, minWidth: Int, minHeight: Int, overlayMaxAlpha: Float): Float {
        val visible = Rect()
        // Each minimum is capped at the view's own size, so a view smaller than the minimum still
        // passes when it is fully shown: a 50 px wide view with minWidth 100 needs only 50 visible
        // px.
        if (!view.isShown || !view.getGlobalVisibleRect(visible) ||
            visible.width() < min(minWidth, view.width) || visible.height() < min(minHeight, view.height)
        ) {
            return 0f
        }
        return getViewableRatio(view, overlayMaxAlpha)
    }

    fun getViewableRatio(view: View, overlayMaxAlpha: Float): Float {
        val visible = Rect()
        // Long keeps width times height from overflowing Int. A zero or negative area returns 0
        // before the division at the end.
        val area = view.width.toLong() * view.height
        if (area <= 0 || !view.isShown || !view.getGlobalVisibleRect(visible)) {
            return 0f
        }
        val covers = ArrayList<Rect>()
        var child = view
        var parent = view.parent
        while (parent is ViewGroup) {
            // Only children after the current one are collected. Moving up one ancestor per pass
            // also catches views laid over the ancestors themselves.
            for (i in parent.indexOfChild(child) + 1 until parent.childCount) {
                val sibling = parent.getChildAt(i)
                val rect = Rect()
                // intersect both tests for overlap and shrinks rect to the overlapping part, so
                // every stored cover lies inside the visible rect.
                if (sibling.visibility == View.VISIBLE && sibling.alpha > overlayMaxAlpha &&
                    sibling.getGlobalVisibleRect(rect) && rect.intersect(visible)
                ) {
                    covers.add(rect)
                }
            }
            child = parent
            parent = parent.parent
        }
        // A 100x100 view with 100x50 visible and one 100x10 cover gives (5000 - 1000) / 10000 =
        // 0.4.
        return (visible.width().toLong() * visible.height() - unionArea(covers)).toFloat() / area
    }

    /**
     * Area covered by the rects together, overlaps counted once: strips between the x edges, and
     * in each strip the merged y spans.
     */
    private fun unionArea(rects: List<Rect>): Long {
        val xs = rects.flatMap { listOf(it.left, it.right) }.distinct().sorted()
        var area = 0L
        for (i in 0 until xs.size - 1) {
            val spans = rects.filter { it.left <= xs[i] && it.right >= xs[i + 1] }.sortedBy { it.top }
            var top = Int.MIN_VALUE
            var bottom = Int.MIN_VALUE
            var height = 0L
            for (span in spans) {
                // A span starting below the current run closes the run; the MIN_VALUE start makes
                // the first close add 0. Rects (0,0,10,10) and (5,5,15,15) give strip heights 10,
                // 15 and 10 over widths of 5, so the area is 175.
                if (span.top > bottom) {
                    height += bottom - top
                    top = span.top
                    bottom = span.bottom
                } else if (span.bottom > bottom) {
                    bottom = span.bottom
                }
            }
            height += bottom - top
            area += height * (xs[i + 1] - xs[i])
        }
        return area
    }
}
