package com.dalsaza.lite.attachments

import com.vk.dto.common.Attachment

/** A sticker sent in a comment or message: its id and image. */
class StickerAttachment(@JvmField val stickerId: Int, @JvmField val imageUrl: String?) : Attachment() {
    override fun toString() = "sticker$stickerId"
}
