/*
 * Rebuilds an Episode from a Serializer stream, reading plays, the favourite flag, position as a
 * long, the description and an optional cover Image, in that order.
 */
package com.vk.dto.podcast

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image

class EpisodeCreator : Serializer.Creator<Episode>() {
    override fun createFromSerializer(serializer: Serializer) : Episode?{
        return Episode(
            serializer.readInt(),
            serializer.readBoolean(),
            serializer.readLong(),
            serializer.readString(),
            serializer.readParcelable(
                Image::class.java.classLoader
            ) as Image?,
        )
    }

    override fun newArray(size: Int): Array<Episode?> = arrayOfNulls(size)
}
