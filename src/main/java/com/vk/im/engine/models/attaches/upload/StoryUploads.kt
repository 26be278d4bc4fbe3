/*
 * Holds the two story-upload types. StoryUploadModels is a plain result holder with no
 * serialization, while StoryUploadParams can be written to and read from the Serializer stream.
 */
package com.vk.im.engine.models.attaches.upload

import android.location.Location
import com.vk.core.serialize.Serializer

/** What the upload server gives back for a story file: the story's id, its owner and the story itself (its JSON). */
data class StoryUploadModels(val id: Int, val ownerId: Int, val storyEntry: String)

/** How a story is to be published: the stories.get*UploadServer parameters. */
data class StoryUploadParams(
    var maskId: String = "",
    var sectionId: Int = 0,
    var location: Location? = null,
    var cameraType: String = "",
    var addToNews: Boolean = false,
    var entryPoint: String? = null
) : Serializer.StreamParcelableAdapter() {

    override fun writeToStream(s: Serializer) {
        s.writeString(maskId)
        s.writeInt(sectionId)
        // A presence flag comes before the coordinates, so the reader knows whether two longs
        // follow. With no location, the stream holds only the flag.
        s.writeBoolean(location != null)
        location?.let { s.writeLong(it.latitude.toRawBits()); s.writeLong(it.longitude.toRawBits()) }
        s.writeString(cameraType)
        s.writeBoolean(addToNews)
        s.writeString(entryPoint)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<StoryUploadParams>() {
            // The creator reads the flag first. When it is true, the creator builds a Location and
            // fills latitude and then longitude from the raw bits, matching the write order.
            override fun createFromSerializer(s: Serializer) = StoryUploadParams(s.readString(), s.readInt(),
                if (s.readBoolean()) Location("").apply { latitude = Double.fromBits(s.readLong()); longitude = Double.fromBits(s.readLong()) } else null,
                s.readString(), s.readBoolean(), s.readString())
            override fun newArray(size: Int) = arrayOfNulls<StoryUploadParams>(size)
        }
    }
}
