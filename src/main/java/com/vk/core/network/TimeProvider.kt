/*
 * Wall-clock time in milliseconds since the Unix epoch.
 */
package com.vk.core.network

/** The current time, as the app takes it (ms). */
object TimeProvider {
    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()
}
