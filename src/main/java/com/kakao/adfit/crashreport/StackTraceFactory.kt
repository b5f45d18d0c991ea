/*
 * Converts JVM stack trace elements into stack frames and marks each frame in-app by class name
 * prefix. toFrames keeps each element's class, method, file, line and native flag, and skips null
 * elements. It returns the frames with the outermost call first, or null when no frame was built.
 */
package com.kakao.adfit.crashreport

import com.kakao.adfit.model.StackFrame

/**
 * Builds [StackFrame] lists from JVM stack traces.
 */
internal class StackTraceFactory(
    private val inAppExcludes: List<String>,
    private val inAppIncludes: List<String>
) {
    fun toFrames(elements: Array<StackTraceElement>?): List<StackFrame>? {
        val frames = mutableListOf<StackFrame>()
        if (elements != null) {
            for (element in elements) {
                if (element == null) {
                    continue
                }
                val className = element.className
                val methodName = element.methodName
                val fileName = element.fileName
                // A line number of zero or below means unknown and is stored as null.
                val lineNumber = element.lineNumber.takeIf { it > 0 }
                val inApp = isInApp(element.className)
                val isNative = element.isNativeMethod
                frames.add(
                    StackFrame(
                        className,
                        methodName,
                        fileName,
                        lineNumber,
                        inApp,
                        isNative
                    )
                )
            }
        }
        if (frames.isEmpty()) {
            return null
        }
        // Element arrays list the innermost call first; reversing puts the outermost call first.
        frames.reverse()
        return frames
    }

    fun isInApp(className: String?): Boolean {
        if (className.isNullOrEmpty()) {
            return true
        }
        // Includes are checked before excludes, so a class matching both counts as in-app; a class
        // matching neither is not in-app, while a null or empty name is.
        for (include in inAppIncludes) {
            if (className.startsWith(include)) {
                return true
            }
        }
        for (exclude in inAppExcludes) {
            if (className.startsWith(exclude)) {
                return false
            }
        }
        return false
    }
}
