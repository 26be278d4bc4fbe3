package com.vk.im.ui.components.viewcontrollers.dialog_header.info

/**
 * Notifies the header callback when the return progress is cancelled.
 */
internal class DialogHeaderInfoVcShowReturnProgressClosure(private val vc: DialogHeaderInfoVc) : (() -> Unit) {
    override fun invoke() {
        // With no callback set, the cancel is dropped silently.
        vc.callback?.onReturnProgressCancel()
    }
}
