/*
 * Holds the track and playlist of one removal so its answer can reach the model's callbacks.
 * MusicTrackModelImpl converts any failure with apiError before calling fail, which is why fail
 * takes only the API exception. Both methods wrap what they get in an action for model.notify.
 */
package com.vk.music.model.impl;

import com.vk.api.audio.AudioRemoveFromPlaylist$Result;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;

/** The end of a removal from a playlist: the server's playlist on success, the API error on failure. */
class MusicTrackModelImpl$5 {
    final MusicTrackModelImpl model;
    final MusicTrack track;
    final Playlist playlist;

    MusicTrackModelImpl$5(MusicTrackModelImpl model, MusicTrack track, Playlist playlist) {
        this.model = model;
        this.track = track;
        this.playlist = playlist;
    }

    void accept(AudioRemoveFromPlaylist$Result result) {
        model.notify(new MusicTrackModelImplClosure5x1(this, result));
    }

    void fail(VKApiExecutionException error) {
        model.notify(new MusicTrackModelImplClosure5x2(this, error));
    }
}
