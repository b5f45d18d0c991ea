/*
 * Polls how much of a target view is visible and pushes the ratio to subscribers on the
 * main-thread handler. While enabled and subscribed, updateViewable measures the ratio, logs only
 * changes, hands the value to every subscriber and reposts itself every checkInterval
 * milliseconds. Turning enabled off sends 0 to the subscribers and clears all pending handler
 * work, and so does removing the last subscriber. Subscribing returns a Disposable whose dispose
 * detaches that subscriber.
 */
package com.kakao.adfit.tracking

import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

internal class ViewableTracker(
    private val name: String,
    private val targetView: View,
    private val minRatio: Float = 0.5f,
    private val overlayMaxAlpha: Float = ViewabilityTracker.getRatioForContext(targetView.context),
    private val checkInterval: Long = 500L
) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The value -1 means nothing has been measured yet, so the first real ratio, even 0, differs
     * from it and is logged.
     */
    private var viewableRatio: Float = -1f

    private val observers = CopyOnWriteArrayList<ViewableDisposable>()

    /**
     * Polling only starts or stops on a real change while someone is subscribed; with no
     * subscribers, the next addObserver starts it instead.
     */
    var enabled: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                if (observers.isNotEmpty()) {
                    if (value) {
                        updateViewable()
                    } else {
                        cancelUpdate()
                    }
                }
            }
        }

    fun observeViewableRatio(onNext: (Float) -> Unit): Disposable {
        return ViewableDisposable(this, onNext).also { addObserver(it) }
    }

    private fun addObserver(observer: ViewableDisposable) {
        // Only the first subscriber of an enabled tracker starts polling. The start is posted and
        // re-checked when it runs, so a subscriber disposed before then starts nothing. Resetting
        // the ratio makes that first result log again.
        if (enabled && observers.isEmpty()) {
            viewableRatio = -1f
            handler.post {
                if (enabled && observers.isNotEmpty()) {
                    updateViewable()
                }
            }
        }
        observers.add(observer)
    }

    private fun removeObserver(observer: ViewableDisposable) {
        if (observers.isEmpty()) {
            return
        }
        observers.remove(observer)
        // Stops polling when the last subscriber leaves; when disabled, cancelUpdate also sends 0
        // to any subscribers still attached.
        if (!enabled || observers.isEmpty()) {
            cancelUpdate()
        }
    }

    private fun updateViewable() {
        val ratio = getViewableRatio()
        if (viewableRatio != ratio) {
            viewableRatio = ratio
            // Example: a ratio of 0.4567 is logged as 45.67%.
            if (ratio > 0) {
                AdLog.verbose("$name is exposed: ratio = ${String.format("%.2f%%", 100 * ratio)}")
            } else {
                AdLog.verbose("$name is not exposed")
            }
        }
        observers.forEach { observer ->
            observer.onNext(ratio)
        }

        if (enabled && observers.isNotEmpty()) {
            // Reposts only while still enabled and subscribed; the disable and remove paths clear
            // any queued run through cancelUpdate.
            handler.postDelayed(::updateViewable, checkInterval)
        }
    }

    private fun cancelUpdate() {
        observers.forEach { observer ->
            observer.onNext(0f)
        }
        // A null token removes every pending callback and message on this tracker's handler,
        // including the posted first update.
        handler.removeCallbacksAndMessages(null)
    }

    private fun getViewableRatio(): Float {
        val context = targetView.context
        // Returns 0 only when the screen is off and the device is locked at once; either one alone
        // still goes on to measure.
        if (!DeviceUtils.isScreenOn(context) && DeviceUtils.isLocked(context)) {
            return 0f
        }
        if (!targetView.hasWindowFocus()) {
            return 0f
        }
        return ExposureCalculator.getViewableRatio(targetView, overlayMaxAlpha)
    }

    /**
     * Disposal is one-way. Afterwards onNext drops values, so a snapshot iteration already running
     * in updateViewable cannot reach a disposed subscriber.
     */
    private class ViewableDisposable(
        private val parent: ViewableTracker,
        private val downStream: (Float) -> Unit
    ) : Disposable {

        private var _isDisposed: Boolean = false

        override val isDisposed: Boolean
            get() = _isDisposed

        override fun dispose() {
            if (isDisposed) {
                return
            }
            _isDisposed = true
            parent.removeObserver(this)
        }

        fun onNext(viewableRatio: Float) {
            if (isDisposed) {
                return
            }
            downStream(viewableRatio)
        }
    }
}
