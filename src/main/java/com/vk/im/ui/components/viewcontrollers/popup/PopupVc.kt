/*
 * PopupVc builds the progress and pinned-message delegates only when they are first asked for, and
 * dismiss closes both. The progress extensions keep DelegateProgress.progressDialog pointing at
 * the popup on screen, and set it to null when that same popup is dismissed.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import com.vk.im.ui.R

/** The popups of one screen part: [delegate] holds its progress popup. */
class PopupVc(private val context: Context) {

    private val delegate by lazy { DelegateProgress(context) }

    fun delegate(): DelegateProgress = delegate

    private val detachDialogs by lazy { DelegatePinnedMsg(context, PopupScheduler()) }

    fun detachDialogs(): DelegatePinnedMsg = detachDialogs

    /**
     * Reading both lazies here builds any delegate not used before, just to dismiss it.
     */
    fun dismiss() {
        detachDialogs.dismissAll()
        delegate.dismissProgress()
    }
}

/** At most one progress popup at a time. */
class DelegateProgress(internal val context: Context) {
    internal var progressDialog: Dialog? = null

    fun dismissProgress() {
        progressDialog?.dismiss()
    }
}

/** Shows the progress popup (once: a second call while it shows does nothing); a cancelable one closes on back. */
fun DelegateProgress.showProgress(isCancelable: Boolean = false) {
    // A second showProgress while one shows keeps the first, even if the cancelable flag differs.
    if (progressDialog?.isShowing == true) return
    // Declared before it is assigned, so the dismiss lambda can compare against this very dialog.
    var dialog: Dialog? = null
    dialog = PopupUtils.createProgressDialog(
            context = context,
            messageRes = R.string.vkim_progress_loading,
            onCancelListener = if (isCancelable) ({ }) else null,
            onDismissListener = { if (progressDialog === dialog) progressDialog = null }
    ).apply {
        show()
        progressDialog = this
    }
}

/** Shows the progress popup with [textRes]; a cancelable one closes on back and tells [onCancel]. */
fun DelegateProgress.showCancelableProgress(textRes: Int, onCancel: () -> Unit, isCancelable: Boolean) {
    // Unlike showProgress, this replaces any popup already showing.
    dismissProgress()
    var dialog: Dialog? = null
    dialog = PopupUtils.createProgressDialog(
            context = context,
            messageRes = textRes,
            onCancelListener = if (isCancelable) onCancel else null,
            onDismissListener = { if (progressDialog === dialog) progressDialog = null }
    ).apply {
        show()
        progressDialog = this
    }
}
