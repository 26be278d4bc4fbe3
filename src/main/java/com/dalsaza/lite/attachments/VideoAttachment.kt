/*
 * A video attachment whose cover url starts as the video's image and whose playback file and track
 * code are set later; its string form is video, owner id, underscore and id.
 */
package com.dalsaza.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile

/** A video attached to a post or comment: the video, its cover, and its in-place playback once set up. */
class VideoAttachment(@JvmField val video: VideoFile) : Attachment() {

    @JvmField var thumbUrl: String? = video.image
    @JvmField var trackCode: String? = null
    /** The video that plays in place, set up once. */
    @JvmField var autoPlay: VideoFile? = null

    fun getVideo() = video

    fun initAutoPlay(file: VideoFile) {
        autoPlay = file
    }

    override fun toString() = "video${video.ownerId}_${video.id}"
}
