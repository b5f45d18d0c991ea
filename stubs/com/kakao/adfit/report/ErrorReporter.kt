/*
 * Stand-in for the Kakao AdFit SDK's ErrorReporter, not the real one (the SDK is not served): it
 * sends nothing anywhere and only writes each report to the Android log under the tag
 * "ErrorReporter".
 */
package com.kakao.adfit.report

import android.util.Log
import com.kakao.adfit.event.LogMessage

/**
 * Messages go to Log.i, throwables to Log.e with trace.
 */
object ErrorReporter {
    private const val TAG = "ErrorReporter"

    @JvmStatic
    fun report(message: LogMessage) {
        Log.i(TAG, "${message.level}: ${message.message}")
    }

    @JvmStatic
    fun report(throwable: Throwable) {
        Log.e(TAG, "report", throwable)
    }
}
