/*
 * parse needs an id, or it throws JSONException; a missing url leaves url null.
 */
package com.vk.dto.stickers

import org.json.JSONObject

/** One sticker of a pack, known by its id, with the URL of its picture. */
class StickerItem(val id: Int, val url: String? = null) {
    companion object {
        fun parse(json: JSONObject) = StickerItem(json.getInt("id"), json.optString("url", null))
    }
}
