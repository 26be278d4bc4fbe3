package com.vk.music.model;

import com.vk.dto.music.Playlist;

import java.util.List;

/** What a screen hears from a PlaylistsModel. */
public interface PlaylistsModel$Callback {
    /** The model's state changed (a load failed, or the list was reset). */
    void onPlaylistsChanged(PlaylistsModel model);

    /** A page of playlists came in and was appended to the model's list. */
    void onPlaylistsLoaded(PlaylistsModel model, List<Playlist> playlists);
}
