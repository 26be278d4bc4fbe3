/*
 * Builds an audio.get page request and parses the answer's "items" into MusicTrack objects, paired
 * with the server's total count.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.core.common.VkPaginationList
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** One page of an owner's tracks, or of one playlist's tracks when [playlistId] is set (audio.get). */
class AudioGet(ownerId: Int, playlistId: Int, offset: Int, count: Int) : ApiRequest<VkPaginationList<MusicTrack>>("audio.get") {
    init {
        param("owner_id", ownerId)
        // Zero means no playlist, so the parameter is left out and the owner's whole track list is
        // paged.
        if (playlistId != 0) param("playlist_id", playlistId)
        param("offset", offset)
        param("count", count)
    }

    override fun parseResponse(json: JSONObject): VkPaginationList<MusicTrack> {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        // The total comes from "count" and is 0 when absent, so it can differ from the page size:
        // for example 20 items of 350.
        return VkPaginationList((0 until items.length()).map { MusicTrack(items.getJSONObject(it)) }, response.optInt("count"))
    }
}
