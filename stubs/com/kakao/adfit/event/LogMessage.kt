/*
 * Stand-in for the Kakao AdFit SDK's LogMessage class, not the real one (the SDK is not served):
 * a log line and its level, as handed to ErrorReporter.
 */
package com.kakao.adfit.event

import com.kakao.adfit.common.matrix.MatrixLevel

data class LogMessage(val message: String?, val level: MatrixLevel?) {
    companion object {
        @JvmStatic
        fun create(message: String?, level: MatrixLevel?) = LogMessage(message, level)
    }
}
