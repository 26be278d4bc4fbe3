/*
 * A named no-argument function object, passed wherever a dismiss listener is taken; it keeps a
 * reference to the delegate.
 */
package com.vk.im.ui.components.viewcontrollers.popup

/** On dismiss of the video delete question: the delegate holds it no more. */
internal class DelegateAttachesShowDeleteVideoDialogClosure2(private val delegate: DelegateAttaches) : () -> Unit {
    override fun invoke() {
        delegate.videoDeleteDialog = null
    }
}
