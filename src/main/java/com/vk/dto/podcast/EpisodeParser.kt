/*
 * Builds an Episode from JSON, returning null for a null object.
 */
package com.vk.dto.podcast

import com.vk.dto.common.Image
import org.json.JSONObject

class EpisodeParser internal constructor() {
    fun parse(`object`: JSONObject?): Episode? {
        // The poster Image is built from cover.sizes and stays null when either is missing.
        val sizes = `object`?.optJSONObject("cover")?.optJSONArray("sizes")
        val poster: Image? = sizes?.let { Image(it) }

        // position comes in seconds and is stored in milliseconds
        val pid = `object`?.optInt("position") ?: 0
        return `object`?.let {
            Episode(
                it.optInt("plays"),
                it.optBoolean("is_favorite"),
                pid.toLong() * 1000,
                it.optString("description"),
                poster
            )
        }
    }
}
