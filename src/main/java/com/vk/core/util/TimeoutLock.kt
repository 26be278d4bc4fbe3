/*
 * Rate-limits actions with a monotonic clock. checkAndMaybeLock admits a call and locks again,
 * isLocked only reads the state, and lock and unlock set it by hand.
 */
package com.vk.core.util

import android.os.SystemClock

/** Lets one action through, then refuses for [timeoutMs] (e.g. a double tap's second click). */
class TimeoutLock(private val timeoutMs: Long) {

    private var lockedAt = 0L
    private var locked = false

    /** True (and locks) when free; false while still locked. */
    @Synchronized
    fun checkAndMaybeLock(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // With a 500 ms timeout: locked at 1000, a check at 1300 fails, while a check at 1600
        // passes and locks again from 1600.
        if (locked && now - lockedAt < timeoutMs) return false
        locked = true
        lockedAt = now
        return true
    }

    @Synchronized
    fun isLocked() = locked && SystemClock.elapsedRealtime() - lockedAt < timeoutMs

    @Synchronized
    fun lock() {
        locked = true
        lockedAt = SystemClock.elapsedRealtime()
    }

    @Synchronized
    fun unlock() {
        locked = false
    }
}
