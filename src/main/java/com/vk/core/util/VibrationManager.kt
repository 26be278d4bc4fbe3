package com.vk.core.util

import android.content.Context
import android.os.Vibrator

/** A short vibration (a tap's feedback). */
object VibrationManager {

    @JvmStatic
    fun b(context: Context) {
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (v.hasVibrator()) @Suppress("DEPRECATION") v.vibrate(20L)
    }
}
