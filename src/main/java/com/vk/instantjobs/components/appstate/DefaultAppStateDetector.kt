/*
 * Counts started activities through lifecycle callbacks registered on the Application. It tells
 * listeners when that count leaves zero or returns to it.
 */
package com.vk.instantjobs.components.appstate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/** Tells whether one of the app's activities is started (foreground) and reports changes. */
class DefaultAppStateDetector(context: Context) {

    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    /**
     * Only the lifecycle callbacks change it; it is volatile so that isInForeground reads a
     * current value from any thread.
     */
    @Volatile
    private var startedCount = 0

    val isInForeground: Boolean
        get() = startedCount > 0

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(Callbacks())
    }

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    private inner class Callbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Only the step from 0 to 1 reports true, and only the step from 1 to 0 reports false.
            // Example: moving from activity A to B takes the count through 1, 2 and 1 and reports
            // nothing.
            if (++startedCount == 1) listeners.forEach { it(true) }
        }

        override fun onActivityStopped(activity: Activity) {
            if (--startedCount == 0) listeners.forEach { it(false) }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
