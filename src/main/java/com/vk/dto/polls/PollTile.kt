/*
 * Parses a tile background: id, colour and the images array are required, width and height fall
 * back to 0, and image entries that are not objects are skipped.
 */
package com.vk.dto.polls

import android.graphics.Color
import com.vk.dto.common.ImageSize
import org.json.JSONObject

/** A tiled image background of a poll: tile width and height, the tile in several sizes. */
class PollTile(id: Int, color: Int, val width: Int, val height: Int, val images: List<ImageSize>) :
    PollBackground(id, color) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject): PollTile {
            val array = json.getJSONArray("images")
            val images = (0 until array.length()).mapNotNull { i -> array.optJSONObject(i)?.let { ImageSize(it) } }
            // The '#' prefix lets Color.parseColor read the bare hex colour.
            return PollTile(json.getInt("id"), Color.parseColor("#" + json.getString("color")),
                json.optInt("width"), json.optInt("height"), images)
        }
    }
}
