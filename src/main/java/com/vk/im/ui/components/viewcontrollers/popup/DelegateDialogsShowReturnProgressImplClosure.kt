package com.vk.im.ui.components.viewcontrollers.popup

/**
 * Forwards the call to an optional cancel callback.
 */
internal class DelegateDialogsShowReturnProgressImplClosure(private val onCancelListener: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        // A null callback makes this a no-op.
        onCancelListener?.invoke()
    }
}
