/*
 * Calls a no-argument listener on each broadcast matching IntentUtils.timeChangeFilter() while
 * registered.
 */
package com.vk.im.ui.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TimeChangeReceiver(
        private val context: Context,
        private val listener: () -> Unit
) {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            listener()
        }
    }

    fun register() {
        context.registerReceiver(receiver, IntentUtils.timeChangeFilter())
    }

    fun unregister() {
        // Must follow register; Android throws IllegalArgumentException when unregistering a
        // receiver that isn't registered.
        context.unregisterReceiver(receiver)
    }
}
