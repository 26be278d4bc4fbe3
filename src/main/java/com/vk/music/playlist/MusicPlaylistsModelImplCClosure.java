/*
 * Tells one playlists observer that the owning load callback's model changed, passing only that
 * model.
 */
package com.vk.music.playlist;

import com.vk.music.engine.ObservableModel;
import com.vk.music.model.PlaylistsModel$Callback;

final class MusicPlaylistsModelImplCClosure<T> implements ObservableModel.ModelAction<PlaylistsModel$Callback> {
    final MusicPlaylistsModelImpl$LoadCallback owner;

    MusicPlaylistsModelImplCClosure(MusicPlaylistsModelImpl$LoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(PlaylistsModel$Callback it) {
        // The model is read from the owner when accept runs, not when this action is built.
        it.onPlaylistsChanged(this.owner.model);
    }
}
