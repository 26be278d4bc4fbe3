/*
 * Delivers a failed track removal to one observer, carrying the owner's track and the API error.
 */
package com.vk.music.model.impl;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.music.engine.MusicTrackModel$Callback;
import com.vk.music.engine.ObservableModel;

class MusicTrackModelImplClosure5x2 implements ObservableModel.ModelAction<MusicTrackModel$Callback> {
    final VKApiExecutionException error;
    final MusicTrackModelImpl$5 owner;

    MusicTrackModelImplClosure5x2(MusicTrackModelImpl$5 owner, VKApiExecutionException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void accept(MusicTrackModel$Callback ui) {
        // Both playlist slots are null because a failure has no removal result to take a playlist
        // from.
        ui.onTrackRemoved(this.owner.track, null, null, this.error, true);
    }
}
