/*
 * Describes a document attach and stores it in the Serializer stream. writeToStream writes the
 * fourteen fields in declaration order, and CREATOR rebuilds the object by reading them back by
 * position into the constructor, so the two must change together. hasPreview and hasImagePreview
 * only test whether the server image list or the on-device image list is empty.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

/** A document (a file, a gif): name, extension, size, its server preview and the local file it came from. */
data class AttachDoc(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var ownerId: Int = 0,
    var title: String = "",
    var extension: String = "",
    var size: Long = 0,
    var url: String = "",
    var remoteImageList: ImageList = ImageList(),
    var localImageList: ImageList = ImageList(),
    var localFileUri: String = "",
    var localFile: String = "",
    var localPreviewUri: String = "",
    var accessKey: String = ""
) : AttachWithId {
    /**
     * Always 0: a document sets no flag.
     */
    override val flags: Int get() = 0
    /**
     * A document's summary is its title unchanged, so the summary is empty when the title is
     * empty.
     */
    override val summary: String get() = title

    /** The server has a preview picture of it. */
    fun hasPreview(): Boolean = remoteImageList.isNotEmpty()

    /** A picture of it is on the device (the image being sent). */
    fun hasImagePreview(): Boolean = localImageList.isNotEmpty()

    override fun writeToStream(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(title)
        s.writeString(extension)
        s.writeLong(size)
        s.writeString(url)
        // The server images are written first and the local images second, and the creator reads
        // them in that same order.
        s.writeStreamParcelable(remoteImageList)
        s.writeStreamParcelable(localImageList)
        s.writeString(localFileUri)
        s.writeString(localFile)
        s.writeString(localPreviewUri)
        s.writeString(accessKey)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachDoc>() {
            // Kotlin evaluates these arguments left to right, so each read takes the next field.
            // Both image lists must be present in the stream, because the !! throws
            // NullPointerException on null.
            override fun createFromSerializer(s: Serializer) = AttachDoc(s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt(),
                s.readInt(), s.readString(), s.readString(), s.readLong(), s.readString(),
                s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
                s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
                s.readString(), s.readString(), s.readString(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<AttachDoc>(size)
        }
    }
}
