/*
 * A Runnable for the scheduler that shows the conversation bar's hide progress with the listener
 * captured when it was built.
 */
package com.vk.im.ui.components.viewcontrollers.popup

/** Shows the conversation bar's hide progress when the scheduler runs it. */
internal class HideRunnable(private val delegate: DelegateConversationBar, private val onCancelListener: (() -> Unit)?) : Runnable {
    override fun run() {
        delegate.showHideProgressImpl(onCancelListener)
    }
}
