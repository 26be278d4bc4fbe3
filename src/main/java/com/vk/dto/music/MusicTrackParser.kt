/*
 * Adapts the MusicTrack JSON constructor to the generic JsonParser type.
 */
package com.vk.dto.music

import com.dalsaza.lite.data.JsonParser
import org.json.JSONObject

class MusicTrackParser : JsonParser<MusicTrack>() {
    override fun parse(json: JSONObject): MusicTrack? {
        return MusicTrack(json)
    }
}
