/*
 * Describes a music restriction notice: a title, an image, optional text and an optional button
 * label and link. It can be built from a Serializer stream, from JSON, or by copying another
 * instance. The JSON constructor parses into a temporary instance and then copies its fields.
 * serializeTo and the stream constructor must keep the same field order.
 */
package com.vk.dto.music

import com.vk.core.serialize.JSONSerialize
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import com.dalsaza.lite.data.JsonObj1
import com.dalsaza.lite.data.JsonParser
import org.json.JSONObject

data class MusicDynamicRestriction(
    val title: String,
    val image: Image,
    val content: String? = null,
    val btnTitle: String? = null,
    val btnUrl: String? = null
) : Serializer.StreamParcelableAdapter(), JSONSerialize {

    constructor(serialize: Serializer) : this(
        title = serialize.readString().orEmpty(),
        image = serialize.readStreamParcelable<Image>(Image::class.java.classLoader) ?: Image.EMPTY_IMAGE,
        content = serialize.readString(),
        btnTitle = serialize.readString(),
        btnUrl = serialize.readString()
    )

    constructor(restriction: MusicDynamicRestriction) : this(
        title = restriction.title,
        image = restriction.image,
        content = restriction.content,
        btnTitle = restriction.btnTitle,
        btnUrl = restriction.btnUrl
    )

    /**
     * parseJson builds a full instance first, and the copy constructor then takes its fields,
     * because a secondary constructor must delegate in a single expression.
     */
    constructor(json: JSONObject) : this(parseJson(json))

    override fun serializeTo(serializer: Serializer) {
        with(serializer) {
            writeString(title)
            // The order title, image, content, btnTitle, btnUrl must match the reads in the
            // Serializer constructor.
            writeStreamParcelable(image)
            writeString(content)
            writeString(btnTitle)
            writeString(btnUrl)
        }
    }

    override fun toJSONObject(): JSONObject {
        return JsonObj1.buildJsonObject(MusicDynamicRestrictionToJSONObjectClosure(this))
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MusicDynamicRestriction>() {
            override fun createFromSerializer(serializer: Serializer): MusicDynamicRestriction {
                return MusicDynamicRestriction(serializer)
            }

            override fun newArray(size: Int): Array<MusicDynamicRestriction?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val JSON_PARSER = object : JsonParser<MusicDynamicRestriction>() {
            override fun parse(json: JSONObject): MusicDynamicRestriction {
                return MusicDynamicRestriction(json)
            }
        }

        private fun parseJson(obj: JSONObject): MusicDynamicRestriction {
            return with(obj) {
                var btnTitle: String? = null
                var btnUrl: String? = null

                // The button label and URL stay null unless a "button" key is present. The URL is
                // read only when that button also has an "action" key.
                if (has("button")) {
                    val button = optJSONObject("button")
                    btnTitle = button?.optString("title")
                    if (button != null && button.has("action")) {
                        btnUrl = button.optJSONObject("action").getString("url")
                    }
                }

                MusicDynamicRestriction(
                    title = optString("title"),
                    image = if (has("icons")) Image(getJSONArray("icons")) else Image.EMPTY_IMAGE,
                    content = optString("text"),
                    btnTitle = btnTitle,
                    btnUrl = btnUrl
                )
            }
        }
    }
}
