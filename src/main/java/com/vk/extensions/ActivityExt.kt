/*
 * Gives an activity a white status bar with dark icons.
 */
package com.vk.extensions

import android.app.Activity
import android.graphics.Color
import android.view.View

/** Screens that set their own status bar. */
object ActivityExt {
    /** A white status bar with dark icons. */
    @JvmStatic
    fun setupStatusBar(activity: Activity) {
        activity.window.statusBarColor = Color.WHITE
        // The OR keeps every system UI flag already set, and the light flag makes the icons dark.
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
