package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context

/** Makes the messenger's popups (not yet shown). */
object PopupUtils {

    /** A spinning progress with a message; cancelable (back, outside tap) only when [onCancelListener] is given. */
    fun createProgressDialog(
            context: Context,
            messageRes: Int,
            onCancelListener: (() -> Unit)? = null,
            onDismissListener: (() -> Unit)? = null
    ): Dialog = ProgressDialog(context).apply {
        isIndeterminate = true
        setMessage(context.getString(messageRes))
        setCancelable(onCancelListener != null)
        setCanceledOnTouchOutside(onCancelListener != null)
        setOnCancelListener { onCancelListener?.invoke() }
        setOnDismissListener { onDismissListener?.invoke() }
    }
}
