/*
 * Describes a story attach and stores it in the Serializer stream. writeToStream writes sixteen
 * values in declaration order, and the secondary constructor that takes a Serializer reads them
 * back in that order, so the two must change together. The file is stored as its path string and
 * rebuilt with File on read. isPhoto is not stored but derived from videoParams.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.upload.StoryUploadParams
import com.vk.im.engine.models.camera.VideoParams
import java.io.File

/** A story sent in a message: made in the camera (a photo, or a video when videoParams is set), then uploaded. */
data class AttachStory(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override var id: Int = 0,
    var ownerId: Int = 0,
    var url: String = "",
    var accessKey: String = "",
    var headerIconVisible: Boolean = false,
    var dimensions: String = "",
    var backgroundUri: String = "",
    var file: File = File(""),
    var imageList: ImageList = ImageList(),
    var linkTitle: String = "",
    var linkUrl: String = "",
    var storyEntry: String = "",
    var videoParams: VideoParams? = null,
    var uploadParams: StoryUploadParams = StoryUploadParams()
) : AttachWithId {

    /**
     * Kotlin evaluates these arguments left to right, which is what puts each read into the right
     * parameter. imageList and uploadParams must be present, because the !! throws on null, while
     * videoParams may come back null.
     */
    constructor(s: Serializer) : this(s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt(), s.readInt(), s.readString(),
        s.readString(), s.readBoolean(), s.readString(), s.readString(), File(s.readString()),
        s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!, s.readString(), s.readString(), s.readString(),
        s.readStreamParcelable<VideoParams>(VideoParams::class.java.classLoader),
        s.readStreamParcelable<StoryUploadParams>(StoryUploadParams::class.java.classLoader)!!)

    val isPhoto: Boolean get() = videoParams == null

    override val flags: Int get() = 0
    override val summary: String get() = "story"

    override fun writeToStream(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(url)
        s.writeString(accessKey)
        s.writeBoolean(headerIconVisible)
        s.writeString(dimensions)
        s.writeString(backgroundUri)
        s.writeString(file.path)
        s.writeStreamParcelable(imageList)
        s.writeString(linkTitle)
        s.writeString(linkUrl)
        s.writeString(storyEntry)
        // videoParams is written even when it is null. Its read in the constructor has no !!, so a
        // photo story keeps null.
        s.writeStreamParcelable(videoParams)
        s.writeStreamParcelable(uploadParams)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachStory> = AttachStoryCreator()
    }
}
