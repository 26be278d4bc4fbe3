/*
 * Delayed main-thread actions are keyed by their receiver object, so a single cancelDelayed call
 * drops every action still pending under it.
 */
package com.vk.core.concurrent

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

private val mainHandler = Handler(Looper.getMainLooper())

/** Runs [action] on the main thread after [delayMs], under this object as its token ([cancelDelayed] drops it). */
fun Any.runDelayed(delayMs: Long, action: () -> Unit) {
    mainHandler.postAtTime(action, this, SystemClock.uptimeMillis() + delayMs)
}

/** Drops what [runDelayed] left pending under this object. */
fun Any.cancelDelayed() = mainHandler.removeCallbacksAndMessages(this)
