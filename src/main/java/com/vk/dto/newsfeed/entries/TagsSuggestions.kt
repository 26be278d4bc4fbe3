/*
 * Holds one tag suggestion and round-trips it through the stream. serializeTo writes the owner id,
 * photo id, tag id and tagger in that order, and CREATOR reads the three ints and the string back
 * in the same order, so both must change together.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/** A feed entry that asks the user to confirm a tag of them on a photo: the photo (owner, id), the tag and who put it. */
class TagsSuggestions(val ownerId: Int, val photoId: Int, val tagId: Int, val taggedBy: String?) : NewsEntry() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(ownerId)
        s.writeInt(photoId)
        s.writeInt(tagId)
        s.writeString(taggedBy)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<TagsSuggestions>() {
            override fun create(s: Serializer) = TagsSuggestions(s.readInt(), s.readInt(), s.readInt(), s.readString())

            override fun newArray(size: Int) = arrayOfNulls<TagsSuggestions>(size)
        }
    }
}
