/*
 * Toggles a view between VISIBLE and GONE. The once-per-key rule lives in shouldShow, which
 * records each key in the "tooltips" preferences.
 */
package com.vk.attachpicker.util

import android.content.Context
import android.view.View
import com.vk.core.util.AppContextHolder

/** Shows and hides a tooltip view; each tooltip (by its key) is shown to the user once. */
class TooltipController(private val view: View) {

    fun show() {
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }

    fun dismiss() = hide()

    fun isShowing() = view.visibility == View.VISIBLE

    companion object {
        /** True the first time for [key] only. */
        @JvmStatic
        fun shouldShow(key: String): Boolean {
            val prefs = AppContextHolder.context.getSharedPreferences("tooltips", Context.MODE_PRIVATE)
            // The first call records the key, so every later call for it, in this run or a later
            // one, returns false.
            if (prefs.getBoolean(key, false)) return false
            prefs.edit().putBoolean(key, true).apply()
            return true
        }
    }
}
