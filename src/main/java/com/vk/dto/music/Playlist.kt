/*
 * Reads one playlist; count comes from the API, not from the number of thumbs.
 */
package com.vk.dto.music

import org.json.JSONObject

/** A playlist of an owner: its title, how many tracks it holds, and the covers of its first tracks. */
class Playlist(json: JSONObject) {
    val id: Int = json.optInt("id")
    val ownerId: Int = json.optInt("owner_id")
    val title: String = json.optString("title")
    val count: Int = json.optInt("count")
    /**
     * A missing thumbs array gives an empty list; getJSONObject throws if an element is not an
     * object.
     */
    val thumbs: List<Thumb> = json.optJSONArray("thumbs").let { a -> (0 until (a?.length() ?: 0)).map { Thumb(a!!.getJSONObject(it)) } }
}
