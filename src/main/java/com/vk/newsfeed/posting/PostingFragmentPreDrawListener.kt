/*
 * Registered on the text field's view tree and fires only once. The first pre-draw unregisters the
 * listener, focuses the field and shows the keyboard.
 */
package com.vk.newsfeed.posting

import android.view.ViewTreeObserver
import android.widget.EditText
import com.vk.core.util.KeyboardUtils

/** Once the composer's text field is about to be drawn the first time, it gets the focus and the keyboard. */
class PostingFragmentPreDrawListener(private val edit: EditText) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Removed first so later frames never refocus the field. Returning true lets the current
        // frame draw.
        edit.viewTreeObserver.removeOnPreDrawListener(this)
        edit.requestFocus()
        KeyboardUtils.showKeyboard(edit)
        return true
    }
}
