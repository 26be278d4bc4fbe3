/*
 * Describes a photo attach and stores it in the Serializer stream. writeToStream writes its seven
 * fields in declaration order, and CREATOR reads them back in that same order into the
 * constructor.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

/** A photo: the server's id once uploaded, its sizes, and the local file it was taken from. */
data class AttachImage(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var ownerId: Int = 0,
    var imageList: ImageList = ImageList(),
    var localFileUri: String = "",
    var accessKey: String = ""
) : AttachWithId {
    override val flags: Int get() = 0
    /**
     * The summary is always the fixed word "photo", whatever the image.
     */
    override val summary: String get() = "photo"

    override fun writeToStream(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeStreamParcelable(imageList)
        s.writeString(localFileUri)
        s.writeString(accessKey)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachImage>() {
            // The image list must be present in the stream, because the !! throws
            // NullPointerException on null.
            override fun createFromSerializer(s: Serializer) = AttachImage(s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt(),
                s.readInt(), s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!, s.readString(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<AttachImage>(size)
        }
    }
}
