/*
 * Reports loaded playlists to one observer, pairing the owning load callback's model with the list
 * held by the captured UserPlaylists.
 */
package com.vk.music.playlist;

import com.vk.dto.music.UserPlaylists;
import com.vk.music.engine.ObservableModel;
import com.vk.music.model.PlaylistsModel$Callback;

final class UserPlaylistsNotifier<T> implements ObservableModel.ModelAction<PlaylistsModel$Callback> {
    final MusicPlaylistsModelImpl$LoadCallback owner;
    final UserPlaylists playlists;

    UserPlaylistsNotifier(MusicPlaylistsModelImpl$LoadCallback owner, UserPlaylists userPlaylists) {
        this.owner = owner;
        this.playlists = userPlaylists;
    }

    @Override
    public final void accept(PlaylistsModel$Callback it) {
        // The list is fetched from the captured object on each accept rather than stored at
        // construction.
        it.onPlaylistsLoaded(this.owner.model, this.playlists.getPlaylists());
    }
}
