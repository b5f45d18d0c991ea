/*
 * Turns a throwable and its chain of causes into exception items, with the outermost exception
 * last. collectCauses follows the cause links and unwraps ExceptionMechanismException to take its
 * mechanism, inner throwable and thread. createItem fills each item with the short type name, the
 * package, the message, the thread id and frames built by the shared StackTraceFactory.
 */
package com.kakao.adfit.crashreport

import com.kakao.adfit.common.matrix.exception.ExceptionMechanismException
import com.kakao.adfit.model.ExceptionItem
import com.kakao.adfit.model.Mechanism
import com.kakao.adfit.model.StackTrace
import java.util.ArrayDeque
import java.util.Deque

/**
 * Converts [Throwable] chains into [ExceptionItem] lists.
 */
internal class StackTraceCollector(
    private val stackTraceFactory: StackTraceFactory
) {
    fun convert(throwable: Throwable): List<ExceptionItem> {
        return collectCauses(throwable).toList()
    }

    fun collectCauses(throwable: Throwable): Deque<ExceptionItem> {
        val exceptions = ArrayDeque<ExceptionItem>()
        val visited = HashSet<Throwable>()
        var cause: Throwable? = throwable
        // visited ends the walk when a cause chain loops back to a throwable already seen, instead
        // of cycling forever.
        while (cause != null && visited.add(cause)) {
            val ex = cause
            var mechanism: Mechanism? = null
            var thread: Thread? = null
            var throwable: Throwable = ex
            if (ex is ExceptionMechanismException) {
                mechanism = ex.mechanism
                throwable = ex.throwable ?: ex
                thread = ex.thread
            } else {
                thread = Thread.currentThread()
            }

            // addFirst reverses the walk order: for A caused by B, the deque ends as [B, A].
            exceptions.addFirst(createItem(throwable, mechanism, thread))
            // For a wrapper, the walk continues from the inner throwable's cause, so the wrapper
            // itself gets no item of its own.
            cause = throwable.cause
        }
        return exceptions
    }

    private fun createItem(e: Throwable, mechanism: Mechanism?, thread: Thread?): ExceptionItem {
        val pkg = e.javaClass.`package`
        val ex = ExceptionItem()
        val exceptionType = if (pkg == null) {
            e.javaClass.name
        } else {
            // Strips the package prefix, so java.lang.IllegalStateException becomes
            // IllegalStateException; a nested class keeps its $ part.
            e.javaClass.name.replace("${pkg.name}.", "")
        }

        val exceptionMsg = e.message
        val stackTrace = StackTrace(stackTraceFactory.toFrames(e.stackTrace))
        if (thread != null) {
            ex.threadId = thread.id
        }

        ex.stacktrace = stackTrace
        ex.type = exceptionType
        ex.mechanism = mechanism
        ex.module = pkg?.name
        ex.value = exceptionMsg
        return ex
    }
}
