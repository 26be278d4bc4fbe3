/*
 * Receives each activity result from LifecycleHandler along with that handler's instanceId.
 */
package com.vk.core.widget

import android.content.Intent

/** Hears the activity results that a LifecycleHandler gets. */
interface LifecycleListener {
    fun onActivityResult(instanceId: String, requestCode: Int, resultCode: Int, intent: Intent?)
}
