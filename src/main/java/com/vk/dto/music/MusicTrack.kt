package com.vk.dto.music

import org.json.JSONObject

/** An audio track; duration in seconds. */
class MusicTrack(val duration: Int) {
    constructor(json: JSONObject) : this(json.optInt("duration"))
}
