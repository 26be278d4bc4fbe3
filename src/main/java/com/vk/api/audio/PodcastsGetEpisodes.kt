/*
 * Builds a podcasts.getEpisodes page request and parses the episodes as MusicTrack objects, the
 * same list type that audio.get returns.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.core.common.VkPaginationList
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** One page of an owner's podcast episodes, newest first (podcasts.getEpisodes). */
class PodcastsGetEpisodes(ownerId: Int, offset: Int, count: Int) : ApiRequest<VkPaginationList<MusicTrack>>("podcasts.getEpisodes") {
    init {
        param("owner_id", ownerId)
        param("offset", offset)
        param("count", count)
    }

    override fun parseResponse(json: JSONObject): VkPaginationList<MusicTrack> {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        // Items keep the server's order. "count" is the total over all pages and defaults to 0
        // when the answer lacks it.
        return VkPaginationList((0 until items.length()).map { MusicTrack(items.getJSONObject(it)) }, response.optInt("count"))
    }
}
