package com.vk.dto.music

import org.json.JSONObject

/** A playlist of an owner: its title and how many tracks it holds. */
class Playlist(json: JSONObject) {
    val id: Int = json.optInt("id")
    val ownerId: Int = json.optInt("owner_id")
    val title: String = json.optString("title")
    val count: Int = json.optInt("count")
}
