/*
 * Delivers a successful track removal to one observer, pairing the owner's track and playlist with
 * the playlist carried in the removal result.
 */
package com.vk.music.model.impl;

import com.vk.api.audio.AudioRemoveFromPlaylist$Result;
import com.vk.music.engine.MusicTrackModel$Callback;
import com.vk.music.engine.ObservableModel;

class MusicTrackModelImplClosure5x1 implements ObservableModel.ModelAction<MusicTrackModel$Callback> {
    final AudioRemoveFromPlaylist$Result result;
    final MusicTrackModelImpl$5 owner;

    MusicTrackModelImplClosure5x1(MusicTrackModelImpl$5 owner, AudioRemoveFromPlaylist$Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void accept(MusicTrackModel$Callback ui) {
        // The result's playlist comes before the owner's playlist, and the error slot is null
        // because this action is always built from a result.
        ui.onTrackRemoved(this.owner.track, this.result.playlist, this.owner.playlist, null, true);
    }
}
