/*
 * Builds dialogs without showing them: callers call show and keep the result. Every listener is
 * nullable and invoked with ?., so a null listener makes its event a no-op, while button taps
 * still close the dialog. Two progress builders differ in the class they build: a platform
 * ProgressDialog, or a VKProgressDialog with an optional title.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import com.vk.core.dialogs.VKProgressDialog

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
        // Cancel and dismiss listeners are both set, so a back press fires onCancelListener and
        // then onDismissListener.
        val builder = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes) { _, _ -> onPositiveClickListener?.invoke() }
                .setOnCancelListener { onCancelListener?.invoke() }
                .setOnDismissListener { onDismissListener?.invoke() }
        // With negativeRes null, there is no no button, and onNegativeClickListener is never used.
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
        // A caller with no cancel listener gets a progress that stays until it is dismissed in
        // code.
        setCancelable(onCancelListener != null)
        setCanceledOnTouchOutside(onCancelListener != null)
        setOnCancelListener { onCancelListener?.invoke() }
        setOnDismissListener { onDismissListener?.invoke() }
    }

    /** A progress with an optional title; cancelable (back, outside tap) only when [onCancel] is given. */
    fun progressDialog(
            context: Context,
            title: CharSequence = "",
            message: Int,
            onCancel: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null
    ): VKProgressDialog = VKProgressDialog(context).apply {
        isIndeterminate = true
        // An empty title leaves the dialog with no title set at all.
        if (title.isNotEmpty()) setTitle(title)
        setMessage(context.getString(message))
        setCancelable(onCancel != null)
        setCanceledOnTouchOutside(onCancel != null)
        setOnCancelListener { onCancel?.invoke() }
        setOnDismissListener { onDismiss?.invoke() }
    }

    /**
     * A question (title, [message], yes/no buttons) or, with [labels], a list to pick one of; only what is
     * given is set, and each listener is optional.
     */
    fun alertDialog(
            context: Context,
            title: CharSequence? = null,
            titleRes: Int = 0,
            submitTextRes: Int = 0,
            cancelTextRes: Int = 0,
            message: Int = 0,
            labels: List<String>? = null,
            onSelect: ((Int) -> Unit)? = null,
            onSubmit: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null
    ): android.support.v7.app.AlertDialog {
        val builder = android.support.v7.app.AlertDialog.Builder(context)
        // A resource title wins over the text one: with titleRes 5 and title "Hi", only resource 5
        // is set. A 0 means not given.
        if (titleRes != 0) builder.setTitle(titleRes) else if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (message != 0) builder.setMessage(message)
        // A row tap passes its 0-based index in labels to onSelect, and the dialog closes.
        if (labels != null) builder.setItems(labels.toTypedArray()) { _, which -> onSelect?.invoke(which) }
        if (submitTextRes != 0) builder.setPositiveButton(submitTextRes) { _, _ -> onSubmit?.invoke() }
        // The no button has no listener of its own. It only closes the dialog, which still fires
        // onDismiss.
        if (cancelTextRes != 0) builder.setNegativeButton(cancelTextRes, null)
        builder.setOnCancelListener { onCancel?.invoke() }
        builder.setOnDismissListener { onDismiss?.invoke() }
        return builder.create()
    }
}
