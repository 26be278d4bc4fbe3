/*
 * Keeps a cover's sizes sorted by width, smallest first.
 */
package com.vk.dto.music

import org.json.JSONObject

/** A cover picture in several sizes: {"sizes": [{"width", "url"}...]}. */
class Thumb(json: JSONObject) {
    /**
     * With widths 68, 135 and 270, getUrl(100) gives the 135 URL, getUrl(500) gives the 270 one,
     * and no sizes give null.
     */
    private val sizes = json.optJSONArray("sizes").let { a -> (0 until (a?.length() ?: 0)).map { a!!.getJSONObject(it) } }
        .map { it.optInt("width") to it.optString("url") }.sortedBy { it.first }

    /** The smallest size at least [size] px wide, else the largest. */
    fun getUrl(size: Int): String? = (sizes.firstOrNull { it.first >= size } ?: sizes.lastOrNull())?.second
}
