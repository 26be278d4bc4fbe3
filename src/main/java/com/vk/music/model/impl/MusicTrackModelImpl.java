/*
 * Each action puts its track and playlist in a holder ($2 for an add, $5 for a removal), sends the
 * API request through toUiObservable and subscribes the holder's accept and fail. The holders
 * report back through notify, which runs their action on every registered callback.
 */
package com.vk.music.model.impl;

import com.vk.api.audio.AudioAdd;
import com.vk.api.audio.AudioRemoveFromPlaylist;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.music.engine.MusicTrackModel;
import com.vk.music.engine.MusicTrackModel$Callback;
import com.vk.music.engine.ObservableModel;

/** Sends a track's actions to the API and tells the callbacks how each ended. */
public class MusicTrackModelImpl extends ObservableModel<MusicTrackModel$Callback> implements MusicTrackModel {

    /**
     * An API exception is returned as it is; any other Throwable becomes one with code -1, the
     * given method name and its message as text, where a null message gives the text "null".
     */
    static VKApiExecutionException apiError(Throwable th, String method) {
        return th instanceof VKApiExecutionException ? (VKApiExecutionException) th
                : new VKApiExecutionException(-1, method, false, String.valueOf(th.getMessage()));
    }

    @Override
    public void addTrack(MusicTrack track, Playlist playlist) {
        MusicTrackModelImpl$2 done = new MusicTrackModelImpl$2(this, track, playlist);
        new AudioAdd(track.getOwnerId(), track.getId()).toUiObservable().subscribe(done::accept, done::fail);
    }

    @Override
    public void removeTrackFromPlaylist(MusicTrack track, Playlist playlist) {
        MusicTrackModelImpl$5 done = new MusicTrackModelImpl$5(this, track, playlist);
        new AudioRemoveFromPlaylist(playlist.getOwnerId(), playlist.getId(), track.getMid()).toUiObservable()
                .subscribe(done::accept, th -> done.fail(apiError(th, "audio.removeFromPlaylist")));
    }

    void notify(ObservableModel.ModelAction<MusicTrackModel$Callback> action) {
        notifyCallbacks(action);
    }
}
