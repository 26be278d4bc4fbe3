/*
 * A sticker attachment, built from a Sticker or from an id and an optional image url; its string
 * form is sticker and the id.
 */
package com.dalsaza.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Sticker

/** A sticker sent in a comment or message (in a message, at once as a message of its own): its id and image. */
class StickerAttachment(val sticker: Sticker) : Attachment() {

    /**
     * A null url gives an empty image list, so imageUrl then reads null.
     */
    constructor(stickerId: Int, imageUrl: String?) : this(Sticker(stickerId, images = ImageList(listOfNotNull(imageUrl?.let { Image(url = it) }))))

    val stickerId get() = sticker.id

    val imageUrl get() = sticker.images.images.lastOrNull()?.url

    override fun toString() = "sticker$stickerId"
}
