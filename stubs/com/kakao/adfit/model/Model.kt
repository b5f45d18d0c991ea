/*
 * Stand-ins for the Kakao AdFit SDK's report model classes (ExceptionItem, Mechanism, StackTrace,
 * StackFrame, ThreadInfo), not the real ones (the SDK is not served): plain holders of the fields
 * this project's crash report code sets.
 */
package com.kakao.adfit.model

class ExceptionItem {
    var type: String? = null
    var value: String? = null
    var module: String? = null
    var threadId: Long? = null
    var stacktrace: StackTrace? = null
    var mechanism: Mechanism? = null
}

/**
 * How an exception was caught.
 */
class Mechanism

class StackTrace(val frames: List<StackFrame>?)

data class StackFrame(
    val className: String?,
    val methodName: String?,
    val fileName: String?,
    val lineNumber: Int?,
    val inApp: Boolean,
    val isNative: Boolean
)

class ThreadInfo {
    var id: Long? = null
    var name: String? = null
    var priority: Int? = null
    var daemon: Boolean? = null
    var state: String? = null
    var current: Boolean? = null
    var stacktrace: StackTrace? = null
}
