/*
 * Builds an audio.getPlaylists page request and wraps the parsed Playlist items and the total
 * count in a UserPlaylists.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.Playlist
import com.vk.dto.music.UserPlaylists
import org.json.JSONObject

/** One page of an owner's playlists (audio.getPlaylists). */
class AudioGetPlaylists(ownerId: Int, offset: Int, count: Int) : ApiRequest<UserPlaylists>("audio.getPlaylists") {
    init {
        param("owner_id", ownerId)
        param("offset", offset)
        param("count", count)
    }

    override fun parseResponse(json: JSONObject): UserPlaylists {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        // Items are parsed in order. A missing "count" gives 0, while a missing "items" array
        // throws a JSONException.
        return UserPlaylists((0 until items.length()).map { Playlist(items.getJSONObject(it)) }, response.optInt("count"))
    }
}
