/*
 * Owns the id of the channel the background service posts to, and creates that channel at low
 * importance on Android O and later.
 */
package com.vk.instantjobs.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.dalsaza.lite.R

object NotificationUtils {

    const val CHANNEL_ID = "instant_jobs"

    /** Creates the channel of the background service's notification (Android O and later). */
    fun setup(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.instant_jobs_channel), NotificationManager.IMPORTANCE_LOW)
        // Creating a channel whose id already exists does not add a second one, so repeated setup
        // calls only re-register the same channel.
        nm.createNotificationChannel(channel)
    }
}
