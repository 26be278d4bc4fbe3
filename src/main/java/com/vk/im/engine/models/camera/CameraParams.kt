/*
 * Groups the parameters of camera output. Only VideoParams is stored in the Serializer stream, as
 * two strings: the file's path, then the preview uri.
 */
package com.vk.im.engine.models.camera

import com.vk.core.serialize.Serializer
import java.io.File

/** A photo taken in the messenger's camera, to be sent as a photo attach. */
data class PhotoParams(val photoUri: String)

/** A story made in the camera, to be sent as a story attach. */
data class StoryParams(val headerIconVisible: Boolean, val dimensions: String, val backgroundUri: String)

/** A video recorded in the camera: its file and the picture that previews it. */
data class VideoParams(val localFile: File, val previewUri: String) : Serializer.StreamParcelableAdapter() {

    override fun writeToStream(s: Serializer) {
        s.writeString(localFile.path)
        s.writeString(previewUri)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<VideoParams> = object : Serializer.Creator<VideoParams>() {
            // A null preview string comes back as an empty string, and the path is wrapped in File
            // again.
            override fun createFromSerializer(s: Serializer) = VideoParams(File(s.readString()), s.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<VideoParams>(size)
        }
    }
}
