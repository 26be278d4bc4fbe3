/*
 * Reports whether background data is restricted, and calls the listener whenever that answer
 * changes. Restricted means the active network is metered and the system's background-data
 * restriction applies to the app. The value is computed at construction and recomputed each time
 * the registered receiver gets ACTION_RESTRICT_BACKGROUND_CHANGED.
 */
package com.vk.instantjobs.utils

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build

@TargetApi(Build.VERSION_CODES.N)
internal class BgDataRestrictionDetector(
        private val context: Context,
        private val listener: ((Boolean) -> Unit)
) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Volatile
    var isRestricted: Boolean = computeRestricted()
        private set(value) {
            // The listener fires only when the recomputed value differs from the stored one.
            if (field != value) {
                field = value
                listener(value)
            }
        }

    private val receiver: BroadcastReceiver = BgRestrictionChangeReceiver()

    init {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED))
    }

    private fun computeRestricted() = try {
        connectivityManager.isActiveNetworkMetered && isBgRestricted()
    } catch (se: SecurityException) {
        true
    }

    private fun isBgRestricted() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        legacyRestriction()
    } else {
        isBackgroundRestricted()
    }

    private fun legacyRestriction() = false

    @TargetApi(Build.VERSION_CODES.N)
    private fun isBackgroundRestricted(): Boolean {
        val status = connectivityManager.restrictBackgroundStatus
        // Only DISABLED and WHITELISTED count as unrestricted; any other status means restricted.
        return status != ConnectivityManager
                .RESTRICT_BACKGROUND_STATUS_DISABLED &&
                status != ConnectivityManager
                        .RESTRICT_BACKGROUND_STATUS_WHITELISTED
    }

    inner class BgRestrictionChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            isRestricted = computeRestricted()
        }

    }

}
