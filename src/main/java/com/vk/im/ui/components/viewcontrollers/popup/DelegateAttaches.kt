/*
 * Shows a yes/no confirmation alert for deleting a video and keeps the shown alert, so later calls
 * can skip a repeat or dismiss it. dismissAll dismisses each dialog it holds.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import com.vk.core.extensions.isShowingEx
import com.vk.im.ui.R

class DelegateAttaches(private val context: Context, private val scheduler: PopupScheduler) {

    internal var videoDeleteDialog: Dialog? = null
    private var otherDialog: Dialog? = null

    fun dismiss() {
        videoDeleteDialog?.dismiss()
    }

    fun showDeleteVideoDialog(onPositiveClickListener: (() -> Unit)?) {
        // Returns early while the held delete alert still shows, so a second request does not
        // stack another alert.
        if (videoDeleteDialog.isShowingEx()) return
        PopupUtils.createAlertDialog(
            context = context,
            title = R.string.vkim_video_delete_alert_title,
            messageRes = R.string.vkim_video_delete_alert_message,
            positiveRes = R.string.vkim_yes,
            onPositiveClickListener = { onPositiveClickListener?.invoke() },
            negativeRes = R.string.vkim_no,
            onDismissListener = DelegateAttachesShowDeleteVideoDialogClosure2(this)
        ).apply {
            show()
            // Stored only after show(); the dismiss closure is handed this delegate.
            videoDeleteDialog = this
        }
    }

    fun dismissVideoDeleteDialog() {
        videoDeleteDialog?.dismiss()
    }

    fun dismissOtherDialog() {
        otherDialog?.dismiss()
    }

    fun dismissAll() {
        dismiss()
        dismissVideoDeleteDialog()
        dismissOtherDialog()
    }
}
