/*
 * Parameters for LocationManager.requestLocationUpdates plus a fix count. The default asks for a
 * single network fix with no minimum time or distance.
 */
package com.vk.l

import android.location.LocationManager

/** What LocationManager is asked for: the provider, the update spacing and how many fixes to take. */
class LocationRequestConfig(
        val provider: String,
        val minTimeMs: Long,
        val minDistanceM: Float,
        val numUpdates: Long
) {
    companion object {
        /** One fix from the network provider, as soon as it comes. */
        @JvmStatic
        fun defaultConfig() = LocationRequestConfig(LocationManager.NETWORK_PROVIDER, 0L, 0f, 1L)
    }
}
