/*
 * Shows and hides the soft keyboard through InputMethodManager and sets a window's soft-input
 * mode.
 */
package com.vk.core.util

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/** Shows and hides the soft keyboard. */
object KeyboardUtils {

    @JvmStatic
    fun hideKeyboard(context: Context?) {
        val activity = ContextExt.toActivity(context) ?: return
        // With nothing focused, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs; a context with no Activity does nothing.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        imm(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        // Focus comes first so the input method attaches to this view; the system may decline a
        // SHOW_IMPLICIT request.
        view.requestFocus()
        imm(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The window resizes for the keyboard and does not open it by itself. */
    @JvmStatic
    fun configureWindow(window: Window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    private fun imm(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
