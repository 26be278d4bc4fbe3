/*
 * Each page is asked for at offset playlists.size() and answered through a LoadCallback that
 * writes total, loading, error and the list straight into these fields. A generation counter ties
 * every callback to the state it started from, so reload can start over without waiting for a
 * request already sent.
 */
package com.vk.music.playlist;

import com.vk.api.audio.AudioGetPlaylists;
import com.vk.dto.music.Playlist;
import com.vk.music.engine.ObservableModel;
import com.vk.music.model.PlaylistsModel;
import com.vk.music.model.PlaylistsModel$Callback;

import java.util.ArrayList;
import java.util.List;

/** An owner's playlists from audio.getPlaylists, PAGE_SIZE at a time. */
public class MusicPlaylistsModelImpl extends ObservableModel<PlaylistsModel$Callback> implements PlaylistsModel {
    static final int PAGE_SIZE = 50;

    private final int ownerId;
    final List<Playlist> playlists = new ArrayList<>();
    /**
     * -1 means unknown, before the first answer; hasMore stays true while it is.
     */
    int total = -1;
    boolean loading;
    Throwable error;
    private int generation;

    public MusicPlaylistsModelImpl(int ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public int getOwnerId() {
        return ownerId;
    }

    @Override
    public List<Playlist> getPlaylists() {
        return playlists;
    }

    @Override
    public boolean hasMore() {
        // Example: a total of 120 with 100 held gives true; with 120 held, false.
        return total < 0 || playlists.size() < total;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public Throwable getError() {
        return error;
    }

    @Override
    public void loadMore() {
        if (loading || !hasMore()) {
            return;
        }
        loading = true;
        // Cleared on each attempt, so getError reports only the latest failure.
        error = null;
        MusicPlaylistsModelImpl$LoadCallback callback = new MusicPlaylistsModelImpl$LoadCallback(this, generation);
        new AudioGetPlaylists(ownerId, playlists.size(), PAGE_SIZE).toUiObservable().subscribe(callback::accept, callback::fail);
    }

    @Override
    public void reload() {
        // Bumped first so an answer still on its way fails isCurrent and is dropped; loading is
        // reset because that answer will no longer clear it, which would otherwise block loadMore.
        generation++;
        playlists.clear();
        total = -1;
        loading = false;
        error = null;
        notify(new MusicPlaylistsModelImplCClosure<>(new MusicPlaylistsModelImpl$LoadCallback(this, generation)));
        loadMore();
    }

    boolean isCurrent(int generation) {
        return this.generation == generation;
    }

    void notify(ObservableModel.ModelAction<PlaylistsModel$Callback> action) {
        notifyCallbacks(action);
    }
}
