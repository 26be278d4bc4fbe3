/*
 * Holds an episode and writes it two ways: to the stream, where EpisodeCreator reads it back, and
 * to JSON through EpisodeToJsonLambda. As a data class it gets equals, hashCode and copy over all
 * five values.
 */
package com.vk.dto.podcast

import com.dalsaza.lite.data.JsonObj1
import com.vk.core.serialize.JSONSerialize
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image

/** A podcast episode: plays, whether it is a favourite, the listening position in ms, text and cover. */
data class Episode(
    val plays: Int,
    val isFavorite: Boolean,
    val position: Long,
    val description: String?,
    val image: Image?
) : Serializer.StreamParcelableAdapter(), JSONSerialize {

    /** In the order EpisodeCreator reads. */
    override fun serializeTo(s: Serializer) {
        s.writeInt(plays)
        s.writeBoolean(isFavorite)
        s.writeLong(position)
        s.writeString(description)
        // The image goes with writeParcelable, not as a stream parcelable, so EpisodeCreator must
        // read it the same way.
        s.writeParcelable(image)
    }

    /** The API's form of the episode, as EpisodeParser reads it. */
    override fun toJSONObject() = JsonObj1.buildJsonObject(EpisodeToJsonLambda(this))

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Episode> = EpisodeCreator()
    }
}
