package com.vk.newsfeed.posting.viewpresenter.attachments

import android.app.Activity
import android.content.Intent
import com.vk.dto.common.Attachment
import com.vk.newsfeed.posting.PostingPresenter

/** The attachments of the post being written: each one picked for it (an activity result with an "attachment") is added. */
class AttachmentsPostingPresenter(private val postingPresenter: PostingPresenter, private val view: AttachmentsPostingViewController) {

    private val attachments = ArrayList<Attachment>()

    fun getAttachments(): List<Attachment> = attachments

    fun addAttachment(attachment: Attachment) {
        attachments.add(attachment)
        view.showAttachments(attachments)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        data?.getParcelableExtra<Attachment>(KEY_ATTACHMENT)?.let { addAttachment(it) }
    }

    companion object {
        const val KEY_ATTACHMENT = "attachment"
    }
}
