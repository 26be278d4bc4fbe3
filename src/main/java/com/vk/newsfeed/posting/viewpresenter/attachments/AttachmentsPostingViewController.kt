/*
 * Shows the draft's attachments as text in one view and starts the gallery picker for more.
 * onViewCreated binds both, and the attach button opens GalleryFragment with
 * AttachmentsPostingPresenter.REQUEST_ATTACH as the request code, so the picked result can be
 * matched to that request.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.attachpicker.GalleryFragment
import com.vk.dto.common.Attachment
import com.vk.newsfeed.posting.PostingContracts1
import com.vk.newsfeed.posting.PostingFragment

/** The attachments of the post being written by user [profileId], a line each; its button opens the photo picker. */
class AttachmentsPostingViewController(private val activity: Activity, private val profileId: Int, private val fragment: PostingFragment) :
    PostingContracts1.PostingViewComponent<AttachmentsPostingPresenter> {

    private var list: TextView? = null

    override fun setPresenter(presenter: AttachmentsPostingPresenter?) {}

    override fun onViewCreated(view: View) {
        list = view.findViewById(R.id.attachments)
        view.findViewById<View>(R.id.attach).setOnClickListener { GalleryFragment.open(fragment, AttachmentsPostingPresenter.REQUEST_ATTACH) }
    }

    override fun onDestroyView() {
        list = null
    }

    fun showAttachments(attachments: List<Attachment>) {
        // An empty list hides the row; otherwise each attachment's toString goes on its own line.
        list?.visibility = if (attachments.isEmpty()) View.GONE else View.VISIBLE
        list?.text = attachments.joinToString("\n")
    }
}
