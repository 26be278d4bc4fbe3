/*
 * Activity helpers: one sets the window's status bar colour, and one tells whether an activity is
 * finishing or destroyed.
 */
package com.vk.core.extensions

import android.app.Activity

object ActivityExt {
    /** Colours the status bar over [activity]. */
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }
}

fun Activity.isDestroyedOrFinishing() = isFinishing || isDestroyed
