/*
 * Polls a target view on the main thread and calls onViewable once the view has stayed exposed at
 * or above minRatio for durationMillis. start posts a check. Each check asks ExposureCalculator
 * for the exposed fraction and reschedules itself every checkIntervalMillis until the view
 * qualifies, after which polling ends; stop removes any pending check. The exposure start time and
 * the last logged ratio are shared state, reset by start and whenever the view loses window focus.
 * Builder collects the settings, and onViewable must be set before build.
 */
package com.kakao.adfit.tracking

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import com.velvitia.base.util.DisplayUtil
import kotlin.math.max

internal class ViewabilityTracker private constructor(builder: Builder) {

    private val name = builder.name
    private val targetView = builder.targetView
    /**
     * A negative duration becomes zero, so the view is reported on the second qualifying check.
     */
    private val durationMillis = max(builder.durationMillis, 0L)
    private val minRatio = clampRatio(builder.minRatio)
    private val minWidth = builder.minWidth
    private val minHeight = builder.minHeight
    private val overlayMaxAlpha = clampRatio(builder.overlayMaxAlpha)
    private val onViewable = builder.onViewable

    private var firstVisibleTime = -1L // ms
    private var lastRatio = -1.0f

    /**
     * A fifth of the duration, but at least 500 ms: the default 1000 ms gives 500 ms, and 5000 ms
     * gives 1000 ms.
     */
    private val checkIntervalMillis = max(durationMillis / 5, 500L)

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_CHECK -> {
                    checkAndReport()
                }
            }
        }
    }

    fun start() {
        // A pending check means tracking is already running, so a repeated start neither resets
        // the timing nor posts a second loop.
        if (!handler.hasMessages(MESSAGE_CHECK)) {
            firstVisibleTime = -1L
            lastRatio = -1.0f
            handler.sendEmptyMessage(MESSAGE_CHECK)
        }
    }

    fun stop() {
        handler.removeMessages(MESSAGE_CHECK)
    }

    private fun checkAndReport() {
        if (isViewExposed()) {
            onViewable()
            return
        }

        handler.sendEmptyMessageDelayed(MESSAGE_CHECK, checkIntervalMillis)
    }

    private fun isViewExposed(): Boolean {
        // hasWindowFocus 로 화면에 보여지고 있는 상황인지 체크함
        if (!targetView.hasWindowFocus()) {
            firstVisibleTime = -1L
            lastRatio = -1.0f
            return false
        }
        val exposureRatio = ExposureCalculator.getExposureRatio(targetView, minWidth, minHeight, overlayMaxAlpha)
        // Logs only when the ratio changes, so a steady ratio is logged once.
        if (lastRatio != exposureRatio) {
            lastRatio = exposureRatio
            if (exposureRatio > 0.0f) {
                AdLog.verbose("$name is exposed: ratio = ${"%.2f%%".format(100 * exposureRatio)}")
            } else {
                AdLog.verbose("$name is not exposed")
            }
        }
        if (exposureRatio < minRatio) {
            firstVisibleTime = -1L
            return false
        }

        val now = SystemClock.elapsedRealtime()
        // The first qualifying check only records the time. With the default 1000 ms duration and
        // 500 ms interval, the report comes at the earliest on the third consecutive qualifying
        // check.
        if (firstVisibleTime > 0) {
            return now - firstVisibleTime >= durationMillis
        }

        firstVisibleTime = now
        return false
    }

    class Builder(
        val name: String,
        val targetView: View
    ) {
        /**
         * 기본값 1000ms
         */
        var durationMillis: Long = 1000

        /**
         * 기본값: 0.5 (50%)
         */
        var minRatio = 0.5f

        /**
         * 목표 뷰의 최소 노출 영역의 가로 길이.
         * 기본값: 200dp
         */
        var minWidth = DisplayUtil.dpToPx(targetView.context, 200)

        /**
         * 목표 뷰의 최소 노출 영역의 세로 길이. 기본값: 50dp
         */
        var minHeight = DisplayUtil.dpToPx(targetView.context, 50)

        /**
         * 노출 비율 계산에 전달되는 비율. 기본값은 context 에 따라 결정됨
         */
        var overlayMaxAlpha = getRatioForContext(targetView.context)

        /**
         * The constructor reads this, so build throws if it was never assigned.
         */
        lateinit var onViewable: () -> Unit

        fun onViewable(onViewable: () -> Unit): Builder {
            this.onViewable = onViewable
            return this
        }

        fun build() = ViewabilityTracker(this)
    }

    companion object {
        private const val MESSAGE_CHECK = 0

        // 현재 큰 화면은 구분하지 않음
        private fun Context.isLargeScreen(): Boolean {
            return false
        }

        @JvmStatic
        fun getRatioForContext(context: Context): Float {
            // isLargeScreen always returns false, so the default overlay alpha is 0.0.
            return if (context.isLargeScreen()) 0.72f else 0.0f
        }

        private fun clampRatio(ratio: Float): Float {
            // Clamps to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; NaN fails both the range
            // check and the <= test, so it becomes 1.0.
            return if (ratio in 0.0f..1.0f) ratio else if (ratio <= 0.0f) 0.0f else 1.0f
        }
    }
}
