/*
 * Holds one audio track; the JSON constructor fills in what the primary constructor leaves at 0 or
 * "".
 */
package com.vk.dto.music

import org.json.JSONObject

/** An audio track of an owner; duration in seconds. */
class MusicTrack(val duration: Int) {
    /**
     * With ownerId -5 and id 7, getMid gives "-5_7".
     */
    var id: Int = 0
    var ownerId: Int = 0
    var artist: String = ""
    var title: String = ""
    var url: String = ""
    /** Set for a podcast episode only. */
    var episode: PodcastEpisode? = null

    /**
     * Missing keys read as 0 or "", the same as the defaults above.
     */
    constructor(json: JSONObject) : this(json.optInt("duration")) {
        id = json.optInt("id")
        ownerId = json.optInt("owner_id")
        artist = json.optString("artist")
        title = json.optString("title")
        url = json.optString("url")
        episode = json.optJSONObject("podcast_info")?.let { PodcastEpisode(it) }
    }

    /** The "owner_id_id" form the API takes in audio lists. */
    fun getMid(): String = ownerId.toString() + "_" + id
}
