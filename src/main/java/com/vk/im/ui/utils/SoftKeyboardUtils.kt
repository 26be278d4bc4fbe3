/*
 * Hides the soft keyboard by asking the system input method service to close input for the view's
 * window token, with no extra flags.
 */
package com.vk.im.ui.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard of a view's window (a null view: nothing to hide). */
object SoftKeyboardUtils {
    fun hideKeyboard(view: View?) {
        view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
