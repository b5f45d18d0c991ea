/*
 * Sends every log call to two sinks: a matrix sink that turns the message into a LogMessage for
 * ErrorReporter, and a fallback sink. The fallback starts as a no-op. init replaces it with a
 * stack-trace sink only when the package hash check matches the fixed value. Calls made before
 * init still reach ErrorReporter, because only the fallback choice depends on init.
 */
package com.kakao.adfit.tracking

import android.content.Context
import android.util.Log
import com.kakao.adfit.common.matrix.MatrixLevel
import com.kakao.adfit.event.LogMessage
import com.kakao.adfit.report.ErrorReporter

internal object AdLog {

    // 클래스 초기화 시 생성된 인스턴스를 사용한다.
    private val matrixSink: MatrixLogSink = MatrixLogger()

    // 기본은 No-op, qa 환경에서는 파일 이름과 라인 번호가 붙은 메시지를 만든다.
    private var fallbackSink: LogSink = NoOpSink()

    // 로그 출력 방식이 이미 결정되었는지 여부
    private var initialized: Boolean = false

    /**
     * Log.VERBOSE is reported at MatrixLevel.LOG, one step below the DEBUG level used by debug.
     */
    @JvmStatic
    fun verbose(message: String) {
        dispatch(Log.VERBOSE, message)
    }

    /**
     * The throwable variants report the message and the throwable's string form joined by a
     * newline; a null throwable appears as the text "null".
     */
    @JvmStatic
    fun debug(message: String, e: Throwable?) {
        dispatchWithThrowable(Log.DEBUG, message, e)
    }

    @JvmStatic
    fun debug(message: String) {
        dispatch(Log.DEBUG, message)
    }

    @JvmStatic
    fun info(message: String) {
        dispatch(Log.INFO, message)
    }

    @JvmStatic
    fun warningWithThrowable(message: String, e: Throwable?) {
        dispatchWithThrowable(Log.WARN, message, e)
    }

    @JvmStatic
    fun warning(message: String) {
        dispatch(Log.WARN, message)
    }

    @JvmStatic
    fun errorWithThrowable(message: String, e: Throwable?) {
        dispatchWithThrowable(Log.ERROR, message, e)
    }

    @JvmStatic
    fun error(message: String) {
        dispatch(Log.ERROR, message)
    }

    /**
     * The check runs once: initialized is set even when the package test fails, so later calls
     * never re-check.
     */
    fun init(context: Context) {
        if (!initialized) {
            if (isQaLibraryInstalled(context)) {
                // qa 환경에서는 라인 번호를 붙인다.
                if (fallbackSink !is StackTraceSink) {
                    fallbackSink = StackTraceSink()
                }
            }
            initialized = true
        }
    }

    /**
     * True only when PackageUtils returns exactly the fixed hash for the named package; any other
     * value, including one for an absent package, keeps the no-op sink.
     */
    private fun isQaLibraryInstalled(context: Context): Boolean {
        return PackageUtils.getPackageHash(context, "com.kakao.adfit.libraryqa") == -325445849
    }

    /**
     * The matrix sink is called first, so if it throws, the fallback sink never sees the message.
     */
    private fun dispatch(level: Int, message: String) {
        matrixSink.log(level, "AdFit3.11.11", message)
        fallbackSink.log(level, "AdFit3.11.11", message)
    }

    private fun dispatchWithThrowable(level: Int, message: String, throwable: Throwable?) {
        matrixSink.logWithThrowable(level, "AdFit3.11.11", message, throwable)
        fallbackSink.logWithThrowable(level, "AdFit3.11.11", message, throwable)
    }

    /**
     * Unlike LogSink, this interface accepts a nullable message.
     */
    private interface MatrixLogSink {

        fun log(level: Int, tag: String, message: String?)

        fun logWithThrowable(level: Int, tag: String, message: String?, throwable: Throwable?)
    }

    private class MatrixLogger : MatrixLogSink {

        override fun log(level: Int, tag: String, message: String?) {
            val logMessage = LogMessage.create(
                message = message,
                level = toMatrixLevel(level),
            )
            ErrorReporter.report(logMessage)
        }

        override fun logWithThrowable(level: Int, tag: String, message: String?, throwable: Throwable?) {
            val logMessage = LogMessage.create(
                message = "$message\n$throwable",
                level = toMatrixLevel(level),
            )
            ErrorReporter.report(logMessage)
        }

        /**
         * Example: Log.WARN (5) becomes WARNING. Any other priority, such as Log.ASSERT, maps to
         * null, and that null is passed to LogMessage.create as it is.
         */
        private fun toMatrixLevel(level: Int): MatrixLevel? {
            return when (level) {
                Log.VERBOSE -> MatrixLevel.LOG
                Log.DEBUG -> MatrixLevel.DEBUG
                Log.INFO -> MatrixLevel.INFO
                Log.WARN -> MatrixLevel.WARNING
                Log.ERROR -> MatrixLevel.ERROR
                else -> null
            }
        }
    }

    private interface LogSink {

        fun log(level: Int, tag: String, message: String)

        fun logWithThrowable(level: Int, tag: String, message: String, throwable: Throwable?)
    }

    private class NoOpSink : LogSink {

        override fun log(level: Int, tag: String, message: String) {
            // no-op
        }

        override fun logWithThrowable(level: Int, tag: String, message: String, throwable: Throwable?) {
            // no-op
        }
    }

    private class StackTraceSink : LogSink {

        override fun log(level: Int, tag: String, message: String) {
            // Frame 0 is this method and the next two are dispatch and the public level method, so
            // index 3 points at the code that called AdLog.
            val element: StackTraceElement = Throwable().stackTrace[3]
            // 메시지는 만들어지지만 출력되지는 않는다.
            val line = "(${element.fileName}:${element.lineNumber}) $message"
        }

        override fun logWithThrowable(level: Int, tag: String, message: String, throwable: Throwable?) {
            val element: StackTraceElement = Throwable().stackTrace[3]
            // 메시지는 만들어지지만 출력되지는 않는다.
            val line = "(${element.fileName}:${element.lineNumber}) $message"
        }
    }
}
