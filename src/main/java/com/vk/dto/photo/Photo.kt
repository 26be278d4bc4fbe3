/*
 * Holds a photo's id, owner and sizes; from JSON, an absent id or owner_id becomes 0, and the size
 * search goes through Image.findSize.
 */
package com.vk.dto.photo

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import org.json.JSONObject

/** A photo: its id and owner, and the sizes it comes in. */
class Photo(@JvmField val id: Int, @JvmField val ownerId: Int, @JvmField val sizes: Image) : Serializer.StreamParcelableAdapter() {

    constructor(json: JSONObject) : this(json.optInt("id"), json.optInt("owner_id"), Image(json.optJSONArray("sizes")))

    /** The size closest to [width]; an empty one when the photo has no sizes. */
    fun getImageByWidth(width: Int): ImageSize = sizes.findSize(width) ?: ImageSize(null, 0, 0, '\u0000')
}
