/*
 * Sends owner_id and audio_id and returns the integer in response; a missing or non-numeric
 * response throws JSONException.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Adds another owner's track to the user's own tracks (audio.add); answers the new track's id. */
class AudioAdd(ownerId: Int, audioId: Int) : ApiRequest<Int>("audio.add") {
    init {
        param("owner_id", ownerId)
        param("audio_id", audioId)
    }

    override fun parseResponse(json: JSONObject): Int = json.getInt("response")
}
