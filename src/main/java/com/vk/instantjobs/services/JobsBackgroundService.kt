/*
 * Foreground service that shows an upload-icon notification while it lives and reports its start
 * and end to JobsBackgroundServiceController. On Android O and later its companion starts it as a
 * foreground service; the platform then requires startForeground soon after, which onCreate does.
 */
package com.vk.instantjobs.services

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.dalsaza.lite.R
import com.vk.instantjobs.utils.NotificationUtils

/** Keeps the process in the foreground while jobs still run after the app's screens have gone. */
class JobsBackgroundService : Service() {

    override fun onCreate() {
        super.onCreate()
        // Before O the builder takes no channel. From O it uses the channel that
        // NotificationUtils.setup creates, so setup must have run first.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Notification.Builder(this, NotificationUtils.CHANNEL_ID) else Notification.Builder(this)
        startForeground(NOTIFICATION_ID, builder
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getString(R.string.instant_jobs_running))
                .build())
        JobsBackgroundServiceController.onServiceRunStateChanged(true)
    }

    /**
     * Not sticky: if the system kills the process, the service is not recreated on its own.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onDestroy() {
        stopForeground(true)
        JobsBackgroundServiceController.onServiceRunStateChanged(false)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val NOTIFICATION_ID = 0x1e5

        fun startService(context: Context) {
            val intent = Intent(context, JobsBackgroundService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent)
            else context.startService(intent)
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, JobsBackgroundService::class.java))
        }
    }
}
