/*
 * TabbedMusicModel calls loadMore the first time its playlists tab is chosen while the list is
 * empty.
 */
package com.vk.music.model;

import com.vk.dto.music.Playlist;

import java.util.List;

/** An owner's playlists, loaded page by page. */
public interface PlaylistsModel {
    int getOwnerId();

    List<Playlist> getPlaylists();

    boolean hasMore();

    boolean isLoading();

    /** The error of the last load, or null. */
    Throwable getError();

    /** Loads the next page; the first call loads the first. */
    void loadMore();

    /** Drops the list and loads it anew. */
    void reload();

    /**
     * Added callbacks get onPlaylistsLoaded for each page and onPlaylistsChanged for failures and
     * resets.
     */
    void addCallback(PlaylistsModel$Callback callback);

    void removeCallback(PlaylistsModel$Callback callback);
}
