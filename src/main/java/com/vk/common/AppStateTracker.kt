/*
 * Keeps a weak reference to the last resumed activity, so that code elsewhere can reach the front
 * activity through the shared instance. The reference is cleared when that same activity is
 * destroyed. None of this happens unless the instance is registered as the application's activity
 * lifecycle callbacks.
 */
package com.vk.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Follows the app's activities so that code without one at hand can reach the one in front. */
class AppStateTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Weak, so holding it never keeps an activity alive; get returns null once that activity has
     * been collected.
     */
    private var current: WeakReference<Activity>? = null

    /** The activity last resumed and not yet destroyed, or null. */
    fun getCurrentActivity(): Activity? = current?.get()

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // An identity check: if B resumed after A, then A's destroy leaves B in place.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        @JvmField
        val instance = AppStateTracker()
    }
}
