/*
 * Builds an audio.editPlaylist call from owner, playlist, title and track ids, and parses the
 * answer's "response" object into a Playlist.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.Playlist
import org.json.JSONObject

/** Gives a playlist a title and its tracks (by "owner_id_id", in order) (audio.editPlaylist); answers the playlist. */
class AudioEditPlaylist(ownerId: Int, playlistId: Int, title: String, audioMids: List<String>) : ApiRequest<Playlist>("audio.editPlaylist") {
    init {
        param("owner_id", ownerId)
        param("playlist_id", playlistId)
        param("title", title)
        // The ids go as one comma-joined value, so ["1_5","1_7"] is sent as "1_5,1_7", and an
        // empty list sends an empty string.
        param("audio_ids", audioMids.joinToString(","))
    }

    override fun parseResponse(json: JSONObject) = Playlist(json.getJSONObject("response"))
}
