/*
 * Manages two progress dialogs for the conversation bar, hide and callback, each requested through
 * the PopupScheduler under its own private key. The schedule methods return early while the
 * matching dialog shows, then cancel that key and schedule a new request. The dismiss methods
 * cancel the key first and then dismiss any shown dialog.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import com.vk.core.extensions.isShowingEx
import com.vk.im.ui.R

class DelegateConversationBar(private val context: Context, private val scheduler: PopupScheduler) {
    private companion object {
        /**
         * Each key is a fresh Any instance compared by identity, so the two keys never equal each
         * other or any outside key.
         */
        private val hideKey = Any()
        private val callbackKey = Any()
    }

    internal var hideDialog: Dialog? = null
    internal var callbackDialog: Dialog? = null

    fun isHideShown() = hideDialog.isShowingEx()
    fun isCallbackShown() = callbackDialog.isShowingEx()

    fun dismissCallbackProgress() {
        scheduler.cancel(callbackKey)
        callbackDialog?.dismiss()
    }

    internal fun showHideProgressImpl(onCancelListener: (() -> Unit)?) {
        PopupUtils.createProgressDialog(
            context = context,
            messageRes = R.string.vkim_popup_cnv_bar_hide_progress_desc,
            onCancelListener = onCancelListener,
            onDismissListener = { hideDialog = null }
        ).apply {
            show()
            hideDialog = this
        }
    }

    fun scheduleHideProgress(onCancelListener: (() -> Unit)?, postston: Boolean) {
        if (isHideShown()) {
            return
        }
        scheduler.cancel(hideKey)
        scheduler.schedule(
            runnable = HideRunnable(this, onCancelListener),
            key = hideKey,
            postston = postston
        )
    }

    fun dismissHideProgress() {
        scheduler.cancel(hideKey)
        hideDialog?.dismiss()
    }

    internal fun showCallbackProgressImpl(onCancelListener: (() -> Unit)?) {
        PopupUtils.createProgressDialog(
            context = context,
            messageRes = R.string.vkim_popup_cnv_bar_cb_progress_desc,
            onCancelListener = onCancelListener,
            onDismissListener = { callbackDialog = null }
        ).apply {
            show()
            callbackDialog = this
        }
    }

    fun scheduleCallbackProgress(onCancelListener: (() -> Unit)?, postston: Boolean) {
        if (isCallbackShown()) {
            return
        }
        scheduler.cancel(callbackKey)
        scheduler.schedule(
            runnable = Runnable { showCallbackProgressImpl(onCancelListener) },
            key = callbackKey,
            postston = postston
        )
    }

    fun dismissAll() {
        dismissHideProgress()
        dismissCallbackProgress()
    }
}
