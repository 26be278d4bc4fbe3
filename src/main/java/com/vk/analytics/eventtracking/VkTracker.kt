/*
 * Logs each event's text at info level, keeping the last day each event name was logged so
 * once-per-day repeats are dropped. Failures go out at error level with their trace.
 */
package com.vk.analytics.eventtracking

import android.util.Log
import com.vk.core.extensions.toLogString
import java.util.concurrent.TimeUnit

/**
 * The app's analytics: events and caught failures go to the log (tag VkTracker); an event of type ONCE_PER_DAY
 * is logged the first time in a day only.
 */
object VkTracker {

    private const val TAG = "VkTracker"

    @JvmField
    val instance: VkTracker = this

    /** The day (since the epoch) each ONCE_PER_DAY event was last logged. */
    private val loggedOn = HashMap<String, Long>()

    @JvmStatic
    fun track(event: Event) {
        if (event.logType == Event.LogType.ONCE_PER_DAY) {
            val today = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())
            synchronized(loggedOn) {
                // put records today and returns the previous day, so a match means the event was
                // already logged today. Days count from the epoch in UTC, so a new day starts at
                // UTC midnight.
                if (loggedOn.put(event.name, today) == today) return
            }
        }
        Log.i(TAG, event.toString())
    }

    @JvmStatic
    fun instantReport(event: Event) = track(event)

    @JvmStatic
    fun instantReport(name: String) = track(Event.builder().name(name).build())

    @JvmStatic
    fun logEvent(name: String) = instantReport(name)

    @JvmStatic
    fun logException(e: Throwable) {
        Log.e(TAG, e.toLogString(), e)
    }
}
