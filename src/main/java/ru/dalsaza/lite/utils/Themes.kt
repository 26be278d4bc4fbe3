/*
 * Sets the navigation bar colour; in the light case it also sets the light bar flag, so the bar's
 * icons turn dark.
 */
package ru.dalsaza.lite.utils

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window

/** Window colours that follow the app's theme. */
object Themes {

    /** A light (white, dark-icon) navigation bar, or the theme's dark one. */
    @JvmStatic
    fun setNavbarColor(window: Window, light: Boolean) {
        // Before Android O nothing changes, since the light bar flag needs that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        window.navigationBarColor = if (light) Color.WHITE else Color.BLACK
        val flags = window.decorView.systemUiVisibility
        // Only that one flag bit changes; the other visibility flags are kept.
        window.decorView.systemUiVisibility = if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
    }

    /** The navigation bar in the given colour. */
    @JvmStatic
    fun setNavbarColor(window: Window, color: Int) {
        window.navigationBarColor = color
    }
}
