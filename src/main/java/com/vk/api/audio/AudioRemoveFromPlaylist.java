/*
 * Builds an audio.removeFromPlaylist call for a single track id and wraps the playlist in the
 * answer in a Result holder.
 */
package com.vk.api.audio;

import com.vk.api.base.ApiRequest;
import com.vk.dto.music.Playlist;

import org.json.JSONObject;

/** Removes one track from a playlist (audio.removeFromPlaylist). */
public class AudioRemoveFromPlaylist extends ApiRequest<AudioRemoveFromPlaylist$Result> {

    public AudioRemoveFromPlaylist(int ownerId, int playlistId, String audioMid) {
        super("audio.removeFromPlaylist");
        param("owner_id", ownerId);
        param("playlist_id", playlistId);
        // Only one id is put under audio_ids, so with this class each track to remove takes its
        // own request.
        param("audio_ids", audioMid);
    }

    @Override
    public AudioRemoveFromPlaylist$Result parseResponse(JSONObject json) {
        return new AudioRemoveFromPlaylist$Result(new Playlist(json.optJSONObject("response")));
    }
}
