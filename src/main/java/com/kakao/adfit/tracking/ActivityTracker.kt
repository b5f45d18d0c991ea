/*
 * Keeps a process-wide record of which activities are currently started and resumed, so other code
 * can ask whether any activity is in the foreground. Registration happens once, by handing one
 * lifecycle callback object to the Application. Start and resume add a weak reference, while stop
 * and pause remove the first matching one. References whose activity was collected are purged on
 * create and destroy. Until init runs, the lists stay empty and both flags report false.
 */
package com.kakao.adfit.tracking

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal object ActivityTracker {

    private val recorder = ActivityRecords()

    /**
     * compareAndSet makes registration happen at most once, even when init is called repeatedly or
     * from several threads.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Counts only references that still reach an activity, so a cleared entry left in the list
     * does not make this true.
     */
    val hasResumedActivity: Boolean
        get() = recorder.resumedRefs.any { it.get() != null }

    val hasStartedActivity: Boolean
        get() = recorder.startedRefs.any { it.get() != null }

    /**
     * The pre-check only skips the cast on later calls; the cast assumes applicationContext is an
     * Application, and the overload's compareAndSet still decides whether registration happens.
     */
    fun init(context: Context) {
        if (!initialized.get()) {
            init(context.applicationContext as Application)
        }
    }

    fun init(application: Application) {
        if (initialized.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(recorder)
        }
    }

    private class ActivityRecords : Application.ActivityLifecycleCallbacks {

        /**
         * Holds one entry per onActivityStarted call; an activity started twice without a stop
         * appears twice and needs two stops to leave.
         */
        val startedRefs = ArrayList<WeakReference<Activity>>()

        val resumedRefs = ArrayList<WeakReference<Activity>>()

        private fun removeClearedRefs() {
            resumedRefs.removeAll { it.get() == null }
            startedRefs.removeAll { it.get() == null }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            removeClearedRefs()
        }

        override fun onActivityStarted(activity: Activity) {
            startedRefs.add(WeakReference(activity))
        }

        override fun onActivityResumed(activity: Activity) {
            resumedRefs.add(WeakReference(activity))
        }

        override fun onActivityPaused(activity: Activity) {
            // Removes only the first reference identical to this activity: with [A, B], pausing B
            // removes index 1, and an unknown activity gives -1 and changes nothing.
            resumedRefs.indexOfFirst { it.get() === activity }.let { index ->
                if (index >= 0) {
                    resumedRefs.removeAt(index)
                }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            startedRefs.indexOfFirst { it.get() === activity }.let { index ->
                if (index >= 0) {
                    startedRefs.removeAt(index)
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // no-op
        }

        override fun onActivityDestroyed(activity: Activity) {
            removeClearedRefs()
        }
    }
}
