/*
 * Routes taps from the message-view content component to the matching viewer. Image attaches open
 * in the image viewer, together with every viewable image of the same message. Doc attaches are
 * sorted into GIFs, image-like docs and plain files. Any other attach, and member taps, are passed
 * to the IM bridge. The fragment supplies the activity for every call.
 */
package com.dalsaza.lite.fragments.messages.b

import android.content.Context
import com.vk.bridges.ImageViewer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.ImAttachUtils
import com.vk.im.ui.bridges.ImUiBridge
import com.vk.im.ui.components.msg_view.content.MsgViewContentComponent
import com.vk.im.ui.components.msg_view.content.MsgViewContentComponentCallback

internal class ContentCallbackImpl(
        private val fragment: MsgViewFragment,
        private val imBridge: ImUiBridge,
        private val imageViewer: ImageViewer,
        private val contentComponent: MsgViewContentComponent
) : MsgViewContentComponentCallback {
    /**
     * The `!!` throws if the fragment currently has no activity.
     */
    private val activityContext: Context
        get() = fragment.activity!!

    override fun onAttachClick(parentMsg: Msg, nestedMsg: NestedMsg?, attach: Attach) {
        when (attach) {
            is AttachImage -> openAttachImage(parentMsg, nestedMsg, attach)
            is AttachDoc -> openAttachDoc(attach)
            else -> imBridge.im().openAttach(activityContext, attach, nestedMsg
                    ?: parentMsg as MsgFromUser)
        }
    }

    override fun onMemberClick(member: Member) {
        imBridge.users().openProfile(activityContext, member.id)
    }

    private fun openAttachDoc(attach: AttachDoc) {
        // The GIF check wins over the image check. A doc with extension "GIF" matches in any
        // letter case.
        val isGif = attach.extension.equals("gif", ignoreCase = true)
        // A doc counts as an image only if its MIME type contains "image" and it also has a
        // preview. A PNG doc with no preview opens as a plain file.
        val isImage = ImAttachUtils.getMimeType(attach).contains("image") && (attach.hasPreview() || attach.hasImagePreview())

        when {
            isGif -> openGifDoc(attach)
            isImage -> openImageDoc(attach)
            else -> openFileDoc(attach)
        }
    }

    private fun openAttachImage(msg: Msg, nestedMsg: NestedMsg?, attach: AttachImage) {
        // The nested message takes priority. A parent that is not a MsgFromUser opens nothing.
        val dataSource: WithUserContent = nestedMsg ?: msg as? MsgFromUser ?: return

        val attaches = dataSource.collectAttaches(AttachImage::class.java, false)
                .filter { it.imageList.isNotEmpty() }

        // For example, with attaches [A (empty), B, C], tapping C gives the filtered list [B, C]
        // and index 1. Tapping A finds nothing, and the method returns.
        val attachIndex = attaches.indexOfFirst { it.localId == attach.localId }
        if (attachIndex < 0) return

        imageViewer.openImages(
                attachIndex,
                attaches,
                fragment.requireActivity(),
                ImageViewerListener(this, attaches)
        )
    }

    private fun openGifDoc(attach: AttachDoc) {
        imageViewer.openGif(
                attach,
                fragment.requireActivity(),
                ImageViewerListener(this, listOf(attach))
        )
    }

    private fun openImageDoc(attach: AttachDoc) {
        // Single-document viewer, so the start index is always 0.
        imageViewer.openImageDocs(
                0,
                listOf(attach),
                fragment.requireActivity(),
                ImageViewerListener(this, listOf(attach))
        )
    }

    private fun openFileDoc(attach: AttachDoc) {
        imBridge.im().openDoc(activityContext, attach)
    }
}
