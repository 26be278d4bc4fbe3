/*
 * Runs popup work on the main looper, keyed so that one key has at most one delayed run pending.
 * Each schedule or cancel under a key removes the earlier pending run.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.os.Handler
import android.os.Looper

/**
 * Shows popups under a key: at once, or (postston) after a short delay, so that quick work shows no
 * progress. [cancel] drops what is pending under the key.
 */
class PopupScheduler(private val delayMs: Long = DELAY_MS) {

    private val handler = Handler(Looper.getMainLooper())
    private val pending = HashMap<Any, Runnable>()

    fun schedule(runnable: Runnable, key: Any, postston: Boolean) {
        // Cancelling first means a direct run also drops an earlier delayed one, so it cannot show
        // later.
        cancel(key)
        if (!postston) {
            runnable.run()
            return
        }
        val r = Runnable {
            // Removed before running, so a runnable that schedules under its own key again keeps
            // its new entry.
            pending.remove(key)
            runnable.run()
        }
        pending[key] = r
        handler.postDelayed(r, delayMs)
    }

    fun schedule(runnable: () -> Unit, key: Any, postston: Boolean) = schedule(Runnable { runnable() }, key, postston)

    /**
     * Same as the lambda schedule, under another name.
     */
    fun scheduleAction(runnable: () -> Unit, key: Any, postston: Boolean) = schedule(runnable, key, postston)

    fun cancel(key: Any) {
        pending.remove(key)?.let { handler.removeCallbacks(it) }
    }

    companion object {
        const val DELAY_MS = 300L
    }
}
