/*
 * Describes live threads as ThreadInfo entries for a crash report, with stack frames only when
 * attachStackTraces is set. collect snapshots every thread's stack through
 * Thread.getAllStackTraces. collectFromThreads turns each entry into a ThreadInfo and flags the
 * calling thread and any thread whose id is listed as current.
 */
package com.kakao.adfit.crashreport

import com.kakao.adfit.model.StackTrace
import com.kakao.adfit.model.ThreadInfo

/**
 * Collects all thread stack traces and converts them to [ThreadInfo].
 */
internal class ThreadStackTraceCollector(
    private val stackTraceFactory: StackTraceFactory,
    private val attachStackTraces: Boolean = false
) {
    /**
     * Threads whose ids are in currentThreadIds are also flagged current. Returns null when no
     * thread is reported.
     */
    fun collect(currentThreadIds: List<Long>?): List<ThreadInfo>? {
        return collectFromThreads(Thread.getAllStackTraces(), currentThreadIds)
    }

    fun collectFromThreads(
        threads: Map<Thread, Array<StackTraceElement>>,
        currentThreadIds: List<Long>?
    ): List<ThreadInfo>? {
        val currentThread = Thread.currentThread()
        // An empty map yields null, and the calling thread is not added in that case.
        if (threads.isEmpty()) {
            return null
        }
        val threadList = mutableListOf<ThreadInfo>()
        // When the snapshot lacks the calling thread, it is added first and flagged current, so
        // any non-empty result includes it.
        if (!threads.containsKey(currentThread)) {
            threadList.add(createThreadInfo(true, currentThread.stackTrace, currentThread))
        }
        for ((thread, elements) in threads) {
            val currentFlag = thread == currentThread || currentThreadIds?.contains(thread.id) == true
            threadList.add(createThreadInfo(currentFlag, elements, thread))
        }
        return threadList
    }

    private fun createThreadInfo(isCurrent: Boolean, elements: Array<StackTraceElement>?, thread: Thread): ThreadInfo {
        val threadInfo = ThreadInfo()
        threadInfo.name = thread.name
        threadInfo.priority = thread.priority
        threadInfo.id = thread.id
        threadInfo.daemon = thread.isDaemon
        threadInfo.state = thread.state.name
        threadInfo.current = isCurrent

        if (attachStackTraces) {
            val frames = stackTraceFactory.toFrames(elements)
            // A stacktrace is set only when toFrames returns frames; a thread with no usable
            // elements keeps none.
            if (frames.isNullOrEmpty().not()) {
                threadInfo.stacktrace = StackTrace(frames)
            }
        }
        return threadInfo
    }
}
