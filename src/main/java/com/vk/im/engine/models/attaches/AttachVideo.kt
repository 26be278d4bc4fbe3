/*
 * Describes a video attach and stores it in the Serializer stream. writeToStream writes eleven
 * fields in declaration order, and CREATOR reads them by position into the constructor. On read
 * the image list is required, while videoParams may be null.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.camera.VideoParams

/** A video: the server's id once uploaded, its preview, and the recorded file it came from. */
data class AttachVideo(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var ownerId: Int = 0,
    var title: String = "",
    var duration: Int = 0,
    var imageList: ImageList = ImageList(),
    var localFileUri: String = "",
    var localPreviewUri: String = "",
    var videoParams: VideoParams? = null,
    var accessKey: String = ""
) : AttachWithId {
    override val flags: Int get() = 0
    override val summary: String get() = title

    override fun writeToStream(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(title)
        s.writeInt(duration)
        s.writeStreamParcelable(imageList)
        s.writeString(localFileUri)
        s.writeString(localPreviewUri)
        // Nullable, and written even when null. It is read back without !!, so a missing
        // VideoParams stays null.
        s.writeStreamParcelable(videoParams)
        s.writeString(accessKey)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachVideo>() {
            // duration is the readInt that follows the title. The image list must be present in
            // the stream, because the !! throws NullPointerException on null.
            override fun createFromSerializer(s: Serializer) = AttachVideo(s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt(),
                s.readInt(), s.readString(), s.readInt(), s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
                s.readString(), s.readString(), s.readStreamParcelable<VideoParams>(VideoParams::class.java.classLoader), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<AttachVideo>(size)
        }
    }
}
