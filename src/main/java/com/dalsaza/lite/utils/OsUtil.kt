/*
 * Reports whether the device runs Android 5.0 (API 21) or newer.
 */
package com.dalsaza.lite.utils

import android.os.Build

object OsUtil {
    @JvmStatic
    fun isAtLeastLollipop() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
