/*
 * Lets a view react to the back key with one call per press, while other keys keep their normal
 * handling.
 */
package com.vk.photoviewer

import android.view.KeyEvent
import android.view.View

/** Calls [callback] when the back key is released; other keys pass on. */
internal class KeyCallbackListener(private val callback: () -> Unit) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event.action == KeyEvent.ACTION_UP) callback()
        // Consuming the press as well keeps back from reaching other handlers.
        return true
    }
}
