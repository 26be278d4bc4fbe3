package com.vk.im.ui.components.viewcontrollers.popup

import android.content.DialogInterface

/**
 * Forwards dialog cancellation to an optional callback.
 */
internal class CancelListener(private val onCancelListener: (() -> Unit)?) : DialogInterface.OnCancelListener {
    /**
     * Only the callback is forwarded; the dialog argument is ignored and may be null.
     */
    override fun onCancel(dialog: DialogInterface?) {
        onCancelListener?.invoke()
    }
}
