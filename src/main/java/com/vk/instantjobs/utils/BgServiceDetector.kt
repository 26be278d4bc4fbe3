/*
 * Relays the background service's run state to one callback. It registers with
 * JobsBackgroundServiceController when constructed, forwards each change notification to the
 * listener on the main thread, and reads the current state from the controller's flag.
 */
package com.vk.instantjobs.utils

import com.vk.instantjobs.services.JobsBackgroundServiceController

class BgServiceDetector(
        private val listener: ((Boolean) -> Unit)
) {

    private val serviceListener = ServiceStateListener()

    init {
        JobsBackgroundServiceController.addListener(serviceListener)
    }

    fun getServiceRunning(): Boolean {
        return JobsBackgroundServiceController.isServiceRunning
    }

    private fun dispatchState(serviceRunning: Boolean) {
        listener.invoke(serviceRunning)
    }

    private inner class ServiceStateListener : JobsBackgroundServiceController.RunStateListener {
        override fun onRunStateChanged(runState: Boolean) {
            dispatchState(runState)
        }
    }

}
