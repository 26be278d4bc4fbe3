/*
 * Holds the track and playlist of one add so its answer can reach the model's callbacks;
 * MusicTrackModelImpl subscribes accept and fail to the request. A failure that is not already an
 * API exception is wrapped by apiError under the method name audio.add.
 */
package com.vk.music.model.impl;

import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;

/** The end of an add: the track, now among the user's tracks, is told as changed; a failure is told with its error. */
class MusicTrackModelImpl$2 {
    final MusicTrackModelImpl model;
    final MusicTrack track;
    final Playlist playlist;

    MusicTrackModelImpl$2(MusicTrackModelImpl model, MusicTrack track, Playlist playlist) {
        this.model = model;
        this.track = track;
        this.playlist = playlist;
    }

    void accept(Integer newId) {
        model.notify(new MusicTrackModelImplClosure2x1(this));
    }

    void fail(Throwable th) {
        model.notify(ui -> ui.onTrackChanged(track, playlist, MusicTrackModelImpl.apiError(th, "audio.add"), true));
    }
}
