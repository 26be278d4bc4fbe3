/*
 * Builds an article from the API's JSON or from the stream. serializeTo writes title, url, image
 * and track code in that order, and CREATOR reads them back in the same order, so both must change
 * together.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import org.json.JSONObject

/** One article of a latest-news block: its title, link, cover image and the track code its views report. */
class LatestNewsItem(val title: String, val url: String, val image: Image?, val trackCode: String?) : Serializer.StreamParcelableAdapter() {

    /**
     * optString without a fallback gives a string, never null, for title and url; an absent image
     * array gives a null image, and an absent track_code gives a null track code.
     */
    constructor(json: JSONObject) : this(
        json.optString("title"),
        json.optString("url"),
        json.optJSONArray("image")?.let { Image(it) },
        json.optString("track_code", null)
    )

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(url)
        s.writeStreamParcelable(image)
        s.writeString(trackCode)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<LatestNewsItem>() {
            override fun create(s: Serializer) =
                LatestNewsItem(s.readString()!!, s.readString()!!, s.readStreamParcelable(Image::class.java.classLoader), s.readString())

            override fun newArray(size: Int) = arrayOfNulls<LatestNewsItem>(size)
        }
    }
}
