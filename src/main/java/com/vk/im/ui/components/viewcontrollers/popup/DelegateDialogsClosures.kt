/*
 * Named function objects for DelegateDialogs' popups, of three kinds. Forwarders wrap a caller's
 * nullable listener and do nothing when it is null. Dismiss closures set one delegate field to
 * null, so that field refers to a popup only until that popup is dismissed. Runnables are handed
 * to the scheduler and call the delegate's matching Impl method with arguments captured when they
 * were made, which may be after a delay. DndPeriodItem and AvatarActionEntry are plain list
 * entries.
 */
package com.vk.im.ui.components.viewcontrollers.popup

/** Cancel of the leave progress: handed to the caller's listener. */
internal class DelegateDialogsShowLeaveProgressImplClosure(private val onCancel: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        // With a null onCancel, a cancel has no effect here.
        onCancel?.invoke()
    }
}

/** On dismiss of the leave progress: the delegate holds it no more. */
internal class DelegateDialogsShowLeaveProgressImplClosure2(private val delegate: DelegateDialogs) : () -> Unit {
    override fun invoke() {
        // The field is set to null without checking which popup it refers to at that moment.
        delegate.leaveProgress = null
    }
}

/** Yes to the clear question: handed to the caller's listener. */
internal class DelegateDialogsShowClearSubmitClosure(private val onSubmit: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        // With a null onSubmit, a tap on yes has no effect here.
        onSubmit?.invoke()
    }
}

/** On dismiss of the clear question: the delegate holds it no more. */
internal class DelegateDialogsShowClearSubmitClosure2(private val delegate: DelegateDialogs) : () -> Unit {
    override fun invoke() {
        delegate.clearDialog = null
    }
}

/** On dismiss of the title change progress: the delegate holds it no more. */
internal class DelegateDialogsShowTitleChangeProgressImplClosure(private val delegate: DelegateDialogs) : () -> Unit {
    override fun invoke() {
        delegate.titleProgress = null
    }
}

/** Cancel of the invite progress: handed to the caller's listener. */
internal class DelegateDialogsShowInviteProgressImplClosure(private val onCancel: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        onCancel?.invoke()
    }
}

/** Cancel of the kick progress: handed to the caller's listener. */
internal class DelegateDialogsShowKickProgressImplClosure(private val onCancel: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        onCancel?.invoke()
    }
}

/** On dismiss of the do-not-disturb period list: the delegate holds it no more. */
internal class DelegateDialogsShowDndPeriodSelectionClosure2(private val delegate: DelegateDialogs) : () -> Unit {
    override fun invoke() {
        delegate.dndDialog = null
    }
}

/** On dismiss of the avatar remove question: the delegate holds it no more. */
internal class DelegateDialogsShowAvatarRemoveSubmitClosure(private val delegate: DelegateDialogs) : () -> Unit {
    override fun invoke() {
        delegate.avatarRemoveDialog = null
    }
}

/** Yes to the leave question: handed to the caller's listener. */
internal class DelegateDialogsShowLeaveSubmitClosure(private val onSubmit: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        onSubmit?.invoke()
    }
}

/** On dismiss of the leave question: the delegate holds it no more. */
internal class DelegateDialogsShowLeaveSubmitClosure2(private val delegate: DelegateDialogs) : () -> Unit {
    override fun invoke() {
        delegate.leaveDialog = null
    }
}

/** On dismiss of the clear progress: the delegate holds it no more. */
internal class DelegateDialogsShowClearProgressClosure(private val delegate: DelegateDialogs) : () -> Unit {
    override fun invoke() {
        delegate.clearProgress = null
    }
}

/** Shows the invite progress when the scheduler runs it. */
internal class DelegateDialogsShowInviteProgressClosure(private val delegate: DelegateDialogs,
                                                        private val onCancel: (() -> Unit)?) : Runnable {
    override fun run() {
        // onCancel is the listener given when this was scheduled; a later schedule builds a new
        // closure with its own listener.
        delegate.showInviteProgressImpl(onCancel)
    }
}

/** Shows the return progress when the scheduler runs it. */
internal class DelegateDialogsShowReturnProgressClosure(private val delegate: DelegateDialogs,
                                                        private val isChannel: Boolean,
                                                        private val titleText: CharSequence,
                                                        private val onCancel: (() -> Unit)?) : Runnable {
    override fun run() {
        // All three values are held from schedule time and passed on as they are when the
        // scheduler runs this.
        delegate.showReturnProgressImpl(isChannel, titleText, onCancel)
    }
}

/** Shows the kick progress when the scheduler runs it. */
internal class DelegateDialogsShowKickProgressClosure(private val delegate: DelegateDialogs,
                                                      private val onCancel: (() -> Unit)?) : Runnable {
    override fun run() {
        delegate.showKickProgressImpl(onCancel)
    }
}

/** One do-not-disturb period: its length in ms (-1: for ever) and its label. */
internal class DndPeriodItem(private val value: Long, val res: Int) {
    /**
     * Gives the private value; res stays a public property.
     */
    fun value(): Long = value
}

/** One avatar action's label. */
internal class AvatarActionEntry(val titleRes: Int)
