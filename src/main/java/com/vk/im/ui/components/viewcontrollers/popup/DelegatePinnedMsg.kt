/*
 * Drives the confirmation and progress dialogs for attaching and detaching a pinned message. The
 * two submit alerts are shown at once, while the two progress dialogs are requested through
 * PopupScheduler under private keys. Each show or schedule method returns early while its dialog
 * is showing and keeps the shown dialog in a field for the isShown checks and dismiss calls.
 * Attach dismiss callbacks clear their fields directly, while the detach ones go through closures
 * given this delegate. dismissAll dismisses both alerts and cancels and dismisses both progress
 * dialogs.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import com.vk.core.extensions.isShowingEx
import com.vk.im.ui.R

class DelegatePinnedMsg(private val context: Context, private val scheduler: PopupScheduler) {
    private companion object {
        /**
         * Identity-only keys that tie each scheduled progress request to one operation, so cancel
         * can target it.
         */
        private val attachKey = Any()
        private val detachKey = Any()
    }

    internal var attachSubmitDialog: Dialog? = null
    internal var attachProgressDialog: Dialog? = null
    internal var detachSubmitDialog: Dialog? = null
    internal var detachProgressDialog: Dialog? = null

    fun isAttachSubmitShown() = attachSubmitDialog.isShowingEx()
    fun isAttachProgressShown() = attachProgressDialog.isShowingEx()
    fun isDetachSubmitShown() = detachSubmitDialog.isShowingEx()
    fun isDetachProgressShown() = detachProgressDialog.isShowingEx()

    fun dismissAttachSubmit() {
        attachSubmitDialog?.dismiss()
    }

    internal fun showAttachProgressImpl(onCancelListener: (() -> Unit)?) {
        PopupUtils.createProgressDialog(
            context = context,
            messageRes = R.string.vkim_popup_pinned_msg_attach_progress_desc,
            onCancelListener = onCancelListener,
            onDismissListener = { attachProgressDialog = null }
        ).apply {
            show()
            attachProgressDialog = this
        }
    }

    internal fun showDetachProgressImpl(onCancelListener: (() -> Unit)?) {
        PopupUtils.createProgressDialog(
            context = context,
            messageRes = R.string.vkim_popup_pinned_msg_detach_progress_desc,
            onCancelListener = onCancelListener,
            onDismissListener = DelegatePinnedMsgShowDetachProgressImplClosure(this)
        ).apply {
            show()
            detachProgressDialog = this
        }
    }

    fun showAttachSubmit(onPositiveClickListener: (() -> Unit)?) {
        if (isAttachSubmitShown()) {
            return
        }
        PopupUtils.createAlertDialog(
            context = context,
            title = R.string.vkim_popup_pinned_msg_attach_submit_title,
            messageRes = R.string.vkim_popup_pinned_msg_attach_submit_desc,
            positiveRes = R.string.vkim_popup_pinned_msg_attach_submit_yes,
            negativeRes = R.string.vkim_popup_pinned_msg_attach_submit_no,
            onPositiveClickListener = onPositiveClickListener,
            onDismissListener = { attachSubmitDialog = null }
        ).apply {
            show()
            // Stored after show(), so isAttachSubmitShown reports it while it is visible.
            attachSubmitDialog = this
        }
    }

    /**
     * Both listeners default to null; the cancel callback serves both the negative button and
     * cancelling the dialog.
     */
    fun showDetachSubmit(onPositiveClickListener: (() -> Unit)? = null, onCancelListener: (() -> Unit)? = null) {
        if (isDetachSubmitShown()) {
            return
        }
        PopupUtils.createAlertDialog(
            context = context,
            title = R.string.vkim_popup_pinned_msg_detach_sumit_title,
            messageRes = R.string.vkim_popup_pinned_msg_detach_sumit_desc,
            positiveRes = R.string.vkim_popup_pinned_msg_detach_sumit_yes,
            negativeRes = R.string.vkim_popup_pinned_msg_detach_sumit_cancel,
            onPositiveClickListener = onPositiveClickListener,
            onNegativeClickListener = onCancelListener,
            onCancelListener = onCancelListener,
            onDismissListener = DelegatePinnedMsgShowDetachSubmitClosure(this)
        ).apply {
            show()
            detachSubmitDialog = this
        }
    }

    fun scheduleAttachProgress(onCancelListener: (() -> Unit)?, postston: Boolean) {
        if (isAttachProgressShown()) {
            return
        }
        // Cancels any earlier request under attachKey before queueing a new one; here
        // scheduleAction takes a lambda rather than a Runnable.
        scheduler.cancel(attachKey)
        scheduler.scheduleAction(
            runnable = { showAttachProgressImpl(onCancelListener) },
            key = attachKey,
            postston = postston
        )
    }

    fun dismissAttachProgress() {
        // Cancels first, then dismisses, so both a pending request and a shown dialog are covered.
        scheduler.cancel(attachKey)
        attachProgressDialog?.dismiss()
    }

    fun dismissDetachSubmit() {
        detachSubmitDialog?.dismiss()
    }

    fun scheduleDetachProgress(onCancelListener: (() -> Unit)?, postston: Boolean) {
        if (isDetachProgressShown()) {
            return
        }
        scheduler.cancel(detachKey)
        scheduler.scheduleAction(
            runnable = DelegatePinnedMsgShowDetachProgressClosure(this, onCancelListener),
            key = detachKey,
            postston = postston
        )
    }

    fun dismissDetachProgress() {
        scheduler.cancel(detachKey)
        detachProgressDialog?.dismiss()
    }

    fun dismissAll() {
        dismissAttachSubmit()
        dismissAttachProgress()
        dismissDetachSubmit()
        dismissDetachProgress()
    }
}
