/*
 * Handles the end of an upload for an inline write bar. On success or error it closes the progress
 * dialog, then either adds the attachment to the holder or shows an error toast. Progress updates
 * are ignored.
 */
package com.vk.newsfeed.holders

import com.vk.core.dialogs.VKProgressDialog
import com.vk.core.util.ToastUtils
import com.vk.dto.common.Attachment
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.upload.UploadListener

class UploadProgressListener internal constructor(
    private val holder: InlineWriteBarHolder,
    private val progressDialog: VKProgressDialog
) : UploadListener.Callback {

    override fun onProgress(id: Int, progress: Int, total: Int) {}

    override fun onUploadSuccess(id: Int, attach: Attachment) {
        // The cancel listener is cleared first so it no longer fires once the upload has finished.
        progressDialog.setOnCancelListener(null)
        ViewUtils.dismissDialog(progressDialog)
        holder.addAttachment(attach)
    }

    override fun onUploadError(id: Int, attach: Attachment) {
        progressDialog.setOnCancelListener(null)
        ViewUtils.dismissDialog(progressDialog)
        ToastUtils.show(R.string.error)
    }
}
