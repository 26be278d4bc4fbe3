/*
 * Requests a video list in extended form and pairs each video with its owner's profile from the
 * same answer. The profiles are indexed by id first. Each item then becomes a VideoFile, wrapped
 * in a VideoOwner that carries the owner's name, photo and verification flag.
 */
package com.vk.api.video

import com.dalsaza.lite.api.models.VideoOwner
import com.vk.api.base.ApiRequest
import com.vk.dto.common.VerifyInfo
import com.vk.dto.common.VideoFile
import org.json.JSONObject

/**
 * The videos of a list (video.get, [method] names another list of the same form): the user [ownerId]'s videos,
 * newest first, or those of [videos] ("owner_id_video_id,..."), each with its owner from the answer's profiles.
 */
class VideoGet @JvmOverloads constructor(ownerId: Int, videos: String? = null, method: String = "video.get") :
    ApiRequest<MutableList<VideoOwner>>(method) {
    init {
        param("owner_id", ownerId)
        if (videos != null) param("videos", videos)
        // Extended form is asked for so that the answer can include profiles. Without them, every
        // owner below is unknown.
        param("extended", 1)
    }

    override fun parseResponse(json: JSONObject): MutableList<VideoOwner> {
        val response = json.getJSONObject("response")
        val owners = HashMap<Int, JSONObject>()
        // Profiles are keyed by id, and a later duplicate id replaces an earlier one. A missing
        // profiles array leaves the map empty.
        response.optJSONArray("profiles")?.let { for (i in 0 until it.length()) it.getJSONObject(i).let { p -> owners[p.getInt("id")] = p } }
        val items = response.getJSONArray("items")
        return MutableList(items.length()) { i ->
            val video = VideoFile(items.getJSONObject(i))
            val owner = owners[video.ownerId]
            // A video whose owner has no profile gets a null name, no photo and an unverified
            // flag. trim drops the joining space when one name part is empty.
            val name = owner?.let { (it.optString("first_name") + " " + it.optString("last_name")).trim() }
            video.headerTitle = name
            // Only friend_status 3 sets isFriend. A missing owner compares null with 3 and gives
            // false.
            video.isFriend = owner?.optInt("friend_status") == 3
            VideoOwner(video.ownerId, name, owner?.optString("photo_100", null), VerifyInfo(owner?.optInt("verified") == 1), video)
        }
    }
}
