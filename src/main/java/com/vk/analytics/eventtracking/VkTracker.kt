package com.vk.analytics.eventtracking

import android.util.Log

/** The app's analytics tracker: there is no analytics service here, so events and errors go to the log. */
object VkTracker {

    private const val TAG = "VkTracker"

    @JvmField
    val instance = this

    @JvmStatic
    fun track(event: Event) {
        Log.i(TAG, event.toString())
    }

    /** Sends at once (no batching): the same as [track] here. */
    @JvmStatic
    fun instantReport(event: Event) = track(event)

    @JvmStatic
    fun instantReport(name: String) = track(Event.builder().setEventId(name).build())

    @JvmStatic
    fun logEvent(name: String) = track(Event.builder().setEventId(name).build())

    @JvmStatic
    fun logException(error: Throwable) {
        Log.w(TAG, error)
    }
}
