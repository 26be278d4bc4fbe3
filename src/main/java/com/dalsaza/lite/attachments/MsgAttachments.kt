package com.dalsaza.lite.attachments

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import com.vk.im.engine.models.Sticker

/** Messages to forward with the message being written (their vk ids). */
class FwdMessagesAttachment(val fwdMsgIds: List<Int>) : Attachment() {
    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(fwdMsgIds.size)
        fwdMsgIds.forEach { s.writeInt(it) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<FwdMessagesAttachment>() {
            override fun create(s: Serializer): FwdMessagesAttachment {
                val localId = s.readInt()
                return FwdMessagesAttachment(List(s.readInt()) { s.readInt() }).also { it.localId = localId }
            }

            override fun newArray(size: Int) = arrayOfNulls<FwdMessagesAttachment>(size)
        }
    }
}

/** A photo on the device to send (its file's uri). */
class PendingPhotoAttachment(val uri: String) : Attachment() {
    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeString(uri)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PendingPhotoAttachment>() {
            override fun create(s: Serializer): PendingPhotoAttachment {
                val localId = s.readInt()
                return PendingPhotoAttachment(s.readString()).also { it.localId = localId }
            }

            override fun newArray(size: Int) = arrayOfNulls<PendingPhotoAttachment>(size)
        }
    }
}

/** A sticker, sent at once as a message of its own. */
class StickerAttachment(val sticker: Sticker) : Attachment()

/** A graffiti drawn on the device, and one sent already: each is sent at once. */
class PendingGraffitiAttachment : Attachment()

class GraffitiAttachment : Attachment()

/** A voice message recorded on the device, sent at once. */
class PendingAudioMessageAttachment : Attachment()

/** A story made on the device, sent at once. */
class PendingStoryAttachment : Attachment()
