/*
 * Adds one tagged fragment without UI to each activity and passes every activity result it
 * receives to all of its registered listeners.
 */
package com.vk.core.widget

import android.app.Activity
import android.app.Fragment
import android.content.Intent

/**
 * A headless fragment added to an activity, so that views can start activities for a result and hear the
 * result: each result goes to every listener added, with this handler's id.
 */
class LifecycleHandler : Fragment() {
    /**
     * This list is not saved with the fragment, so a recreated handler starts with no listeners.
     */
    private val listeners = ArrayList<LifecycleListener>()
    /**
     * install adds the fragment under TAG, so this is normally TAG.
     */
    val instanceId: String get() = tag ?: TAG

    fun addListener(listener: LifecycleListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: LifecycleListener) {
        listeners.remove(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Iterates over a copy, so a listener may remove itself while results are being delivered.
        listeners.toList().forEach { it.onActivityResult(instanceId, requestCode, resultCode, data) }
    }

    companion object {
        private const val TAG = "LifecycleHandler"

        /** The activity's handler, added on the first call. */
        @JvmStatic
        fun install(activity: Activity): LifecycleHandler {
            val fm = activity.fragmentManager
            (fm.findFragmentByTag(TAG) as? LifecycleHandler)?.let { return it }
            val handler = LifecycleHandler()
            // commitAllowingStateLoss allows adding after state is saved;
            // executePendingTransactions attaches the fragment now, so a second install call finds
            // it by tag.
            fm.beginTransaction().add(handler, TAG).commitAllowingStateLoss()
            fm.executePendingTransactions()
            return handler
        }
    }
}
