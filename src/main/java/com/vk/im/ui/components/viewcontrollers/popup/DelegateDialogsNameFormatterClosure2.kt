package com.vk.im.ui.components.viewcontrollers.popup

import com.vk.im.ui.formatters.DisplayNameFormatter

/**
 * Creates a new DisplayNameFormatter on each call.
 */
internal object DelegateDialogsNameFormatterClosure2 : () -> DisplayNameFormatter {
    /**
     * Returns a new formatter each time, never a shared one.
     */
    override fun invoke() = DisplayNameFormatter()
}
