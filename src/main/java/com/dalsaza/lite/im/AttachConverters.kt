/*
 * Converts between the app's composer attachments and the messenger engine's attaches, in both
 * directions. Only pending photos and stickers are handled, and each direction carries the local
 * id across, so a converted item keeps the same local id.
 */
package com.dalsaza.lite.im

import com.dalsaza.lite.attachments.PendingPhotoAttachment
import com.dalsaza.lite.attachments.StickerAttachment
import com.vk.dto.common.Attachment
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachSyncState

/** The app's attachments as the messenger sends them (null: a kind it does not send). */
object AppAttachToImAttachConverter {
    fun convert(attachment: Attachment): Attach? = when (attachment) {
        is PendingPhotoAttachment -> AttachImage(localId = attachment.localId, syncState = AttachSyncState.UPLOAD_REQUIRED, localFileUri = attachment.uri)
        is StickerAttachment -> AttachSticker().also {
            it.localId = attachment.localId
            it.id = attachment.sticker.id
            it.sticker = attachment.sticker
        }
        else -> null
    }
}

/** The messenger's attaches as the app's composer shows them (null: a kind it does not show). */
object ImAttachToAppAttachConverter {
    fun convert(attach: Attach): Attachment? = when (attach) {
        is AttachImage -> PendingPhotoAttachment(attach.localFileUri)
        is AttachSticker -> StickerAttachment(attach.sticker)
        else -> null
    }?.also { it.localId = attach.localId }
}
