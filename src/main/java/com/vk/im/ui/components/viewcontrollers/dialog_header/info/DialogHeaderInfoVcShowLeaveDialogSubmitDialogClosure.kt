package com.vk.im.ui.components.viewcontrollers.dialog_header.info

/**
 * Notifies the header callback that leaving the dialog was confirmed.
 */
internal class DialogHeaderInfoVcShowLeaveDialogSubmitDialogClosure(private val vc: DialogHeaderInfoVc) : (() -> Unit) {
    override fun invoke() {
        // With no callback set, the confirmation is dropped silently.
        vc.callback?.onLeaveDialogSubmit()
    }
}
