/*
 * Forwards the pinned message banner's callbacks to DialogPinnedMsgComponent. These cover a
 * content tap, hide, the detach steps (detach mode set to false or true, and cancelDetach on
 * confirmation) and retry, which invalidates the component.
 */
package com.vk.im.ui.components.dialog_pinned_msg

import com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg.DialogPinnedMsgVcCallback

/** The banner's taps to its component: the detach link asks first, the answer detaches or cancels. */
internal class VcCallbackImpl(private val component: DialogPinnedMsgComponent) : DialogPinnedMsgVcCallback {
    override fun onContentClick() = component.onPinnedMsgClick()

    override fun onHideClick() = component.hidePinnedMsg()

    override fun onDetachClick() = component.setDetachMode(false)

    override fun onDetachSubmit() = component.setDetachMode(true)

    override fun onDetachConfirmed() = component.cancelDetach()

    override fun onRetryClick() = component.onInvalidate()
}
