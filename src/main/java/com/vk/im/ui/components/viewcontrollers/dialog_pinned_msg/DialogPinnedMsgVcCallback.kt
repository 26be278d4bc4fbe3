/*
 * Its methods carry no arguments, so the implementer must itself know which pinned message each
 * tap concerns.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg

/** The banner's taps: the message, hide, detach (then submit, or a dialog closed without it), retry after an error. */
interface DialogPinnedMsgVcCallback {
    fun onContentClick()
    fun onHideClick()
    fun onDetachClick()
    fun onDetachSubmit()
    fun onDetachConfirmed()
    fun onRetryClick()
}
