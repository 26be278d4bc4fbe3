/*
 * Builds "manufacturer model" and OS release strings from Build and reads them again on every
 * access.
 */
package com.vk.core.util

import android.os.Build

/** The device the app runs on, as reports name it. */
object DeviceState {
    val deviceName: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"
    val osVersion: String get() = Build.VERSION.RELEASE ?: ""
}
