/*
 * Named function objects for DelegatePinnedMsg. Two set its popup fields to null when a popup is
 * dismissed. One shows the detach progress when the scheduler invokes it, with the listener
 * captured at schedule time.
 */
package com.vk.im.ui.components.viewcontrollers.popup

/** On dismiss of the detach progress: the delegate holds it no more. */
internal class DelegatePinnedMsgShowDetachProgressImplClosure(private val delegate: DelegatePinnedMsg) : () -> Unit {
    override fun invoke() {
        delegate.detachProgressDialog = null
    }
}

/** On dismiss of the detach question: the delegate holds it no more. */
internal class DelegatePinnedMsgShowDetachSubmitClosure(private val delegate: DelegatePinnedMsg) : () -> Unit {
    override fun invoke() {
        delegate.detachSubmitDialog = null
    }
}

/** Shows the detach progress when the scheduler runs it. */
internal class DelegatePinnedMsgShowDetachProgressClosure(private val delegate: DelegatePinnedMsg, private val onCancelListener: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        // onCancelListener may be null; it is passed on as it is.
        delegate.showDetachProgressImpl(onCancelListener)
    }
}
