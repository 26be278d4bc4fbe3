/*
 * Saves the last camera state under its enum name in a private preferences file.
 */
package com.vk.im.ui

import android.content.Context
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.models.camera.CameraState

/** The messenger UI's settings kept between runs. */
object ImUiPrefs {
    private val prefs get() = AppContextHolder.context.getSharedPreferences("im_ui", Context.MODE_PRIVATE)

    /**
     * apply saves in the background without blocking the caller.
     */
    fun setLastCameraState(state: CameraState) = prefs.edit().putString("last_camera_state", state.name).apply()
}
