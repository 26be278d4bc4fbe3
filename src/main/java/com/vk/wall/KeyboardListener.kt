/*
 * Fires only once, because it unregisters itself from the keyboard controller before running the
 * action.
 */
package com.vk.wall

import com.vk.core.vc.KeyboardController

/** Runs [action] when the keyboard opens. */
internal class KeyboardListener(private val action: () -> Unit) : KeyboardController.Listener {
    override fun onKeyboardOpen(height: Int) {
        KeyboardController.removeListener(this)
        action()
    }

    override fun onKeyboardClose() {}
}
