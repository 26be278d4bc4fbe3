/*
 * Keeps a footer's fave view in step with video selection events from a VideoFileController.
 */
package com.vk.newsfeed.holders

import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.video.VideoFileController
import com.dalsaza.lite.attachments.VideoAttachment

class FooterVideoListener internal constructor(
    private val holder: BaseFooterHolder,
    private val controller: VideoFileController
) : VideoFileController.Callback {

    override fun dismiss() {
    }

    override fun onVideoSelected(file: VideoFile) {
        // When the controller asks for a toggle, the fave view's selected state is simply flipped.
        // Otherwise it is set only if the entry is a FaveEntry whose content is a VideoAttachment
        // holding this same file.
        val isControlled = controller.shouldToggleSelection()
        if (isControlled) {
            holder.getFaveView()?.run {
                val selected = holder.getFaveView()?.isSelected ?: true
                isSelected = !selected
            }
        } else {
            val entry = holder.getEntry() as NewsEntry
            if (entry is FaveEntry) {
                val faveData = entry.getFaveItem().getContent()
                if (faveData is VideoAttachment) {
                    if (faveData.getVideo() == file) {
                        // Selected becomes the opposite of file.isFavorite, so a video reported as
                        // favorite leaves the view unselected.
                        holder.getFaveView()?.isSelected = !file.isFavorite
                    }
                }
            }
        }
    }
}
