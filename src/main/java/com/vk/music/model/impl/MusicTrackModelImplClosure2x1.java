/*
 * Replays a track change to one observer, reporting the owner's current track and playlist with no
 * error attached.
 */
package com.vk.music.model.impl;

import com.vk.music.engine.MusicTrackModel$Callback;
import com.vk.music.engine.ObservableModel;

class MusicTrackModelImplClosure2x1 implements ObservableModel.ModelAction<MusicTrackModel$Callback> {
    final MusicTrackModelImpl$2 owner;

    MusicTrackModelImplClosure2x1(MusicTrackModelImpl$2 owner) {
        this.owner = owner;
    }

    @Override
    public void accept(MusicTrackModel$Callback ui) {
        ui.onTrackChanged(this.owner.track, this.owner.playlist, null, true);
    }
}
