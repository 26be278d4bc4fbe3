package com.vk.im.ui.components.viewcontrollers.popup

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context

/** Makes the messenger's popups (not yet shown). */
object PopupUtils {

    /** A question with a yes and (when [negativeRes] is given) a no button; each listener is optional. */
    fun createAlertDialog(
            context: Context,
            title: Int,
            messageRes: Int,
            positiveRes: Int,
            negativeRes: Int? = null,
            onPositiveClickListener: (() -> Unit)? = null,
            onNegativeClickListener: (() -> Unit)? = null,
            onCancelListener: (() -> Unit)? = null,
            onDismissListener: (() -> Unit)? = null
    ): Dialog {
        val builder = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes) { _, _ -> onPositiveClickListener?.invoke() }
                .setOnCancelListener { onCancelListener?.invoke() }
                .setOnDismissListener { onDismissListener?.invoke() }
        if (negativeRes != null) builder.setNegativeButton(negativeRes) { _, _ -> onNegativeClickListener?.invoke() }
        return builder.create()
    }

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
