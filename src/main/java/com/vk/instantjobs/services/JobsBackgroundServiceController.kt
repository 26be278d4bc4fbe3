/*
 * Tracks whether the jobs background service is running and notifies registered listeners on the
 * main thread when that changes. startService and stopService pass through to
 * JobsBackgroundService under the object's lock. onServiceRunStateChanged updates the volatile
 * flag under the same lock, and only on an actual change. It then posts the notification to the
 * main looper.
 */
package com.vk.instantjobs.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

object JobsBackgroundServiceController {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<RunStateListener>()
    @Volatile
    private var serviceRunning = false

    fun addListener(listener: RunStateListener) {
        listeners.add(listener)
    }

    val isServiceRunning: Boolean
        get() = serviceRunning

    fun startService(context: Context) {
        synchronized(this) {
            JobsBackgroundService.startService(context)
        }
    }

    fun stopService(context: Context) {
        synchronized(this) {
            JobsBackgroundService.stopService(context)
        }
    }

    fun onServiceRunStateChanged(isRunning: Boolean) {
        synchronized(this) {
            // Repeated reports of the same state are dropped, so listeners hear only real
            // transitions.
            if (serviceRunning == isRunning) return
            serviceRunning = isRunning
            postToMainHandler { notifyListeners(isRunning) }
        }
    }

    private fun postToMainHandler(runnable: (() -> Unit)?) {
        mainHandler.post(runnable?.let { Runnable(it) })
    }

    private fun notifyListeners(isRunning: Boolean) {
        for (l in listeners) {
            l.onRunStateChanged(isRunning)
        }
    }

    interface RunStateListener {
        fun onRunStateChanged(runState: Boolean)
    }

}
