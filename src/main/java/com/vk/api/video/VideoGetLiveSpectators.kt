/*
 * Sends video.getLiveSpectators for one video and turns each returned item into a UserProfile with
 * an id and names.
 */
package com.vk.api.video

import com.dalsaza.lite.UserProfile
import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Who watches the live video [videoId] of [ownerId] now. */
class VideoGetLiveSpectators(ownerId: Int, videoId: Int) : ApiRequest<MutableList<UserProfile>>("video.getLiveSpectators") {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
    }

    override fun parseResponse(json: JSONObject): MutableList<UserProfile> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return MutableList(items.length()) { i ->
            items.getJSONObject(i).let { UserProfile(it.getInt("id"), it.optString("first_name"), it.optString("last_name")) }
        }
    }
}
