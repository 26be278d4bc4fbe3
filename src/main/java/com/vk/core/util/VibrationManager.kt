/*
 * Vibrates for TAP_MS (20 ms) through the system Vibrator using the deprecated single-duration
 * call. b is the only instance, and a device without a vibrator does nothing.
 */
package com.vk.core.util

import android.content.Context
import android.os.Vibrator

/** The app's vibrations; [b] is the shared one. */
class VibrationManager private constructor() {

    /** A short tap of feedback (a long press that lifts a tile). */
    fun vibrateTap() {
        val v = AppContextHolder.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (v.hasVibrator()) @Suppress("DEPRECATION") v.vibrate(TAP_MS)
    }

    companion object {
        private const val TAP_MS = 20L

        @JvmField
        val b = VibrationManager()
    }
}
