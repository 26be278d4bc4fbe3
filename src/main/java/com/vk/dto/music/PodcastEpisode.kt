/*
 * Reads the listen count from "plays", 0 when absent.
 */
package com.vk.dto.music

import org.json.JSONObject

/** What a podcast episode adds to its track: how many times it was listened to. */
class PodcastEpisode(json: JSONObject) {
    val listeningCount: Int = json.optInt("plays")
}
