/*
 * Holds the edited title and tracks in memory. load fills the tracks, moves and removals change
 * them, and save sends the title and the track ids in list order. Every change except a title edit
 * ends by calling the single change listener, which then reads the state.
 */
package com.vk.music.model.impl;

import com.dalsaza.lite.functions.VoidF;
import com.vk.api.audio.AudioEditPlaylist;
import com.vk.api.audio.AudioGet;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import com.vk.music.model.EditPlaylistModel;

import java.util.ArrayList;
import java.util.List;

/** Edits one of the user's playlists: loads its tracks (audio.get), saves title and order (audio.editPlaylist). */
public class EditPlaylistModelImpl implements EditPlaylistModel {
    /**
     * load asks for at most this many tracks in one call.
     */
    static final int MAX_TRACKS = 1000;

    private final int ownerId;
    private final int playlistId;
    private String title;
    private final List<MusicTrack> tracks = new ArrayList<>();
    private boolean saving;
    private Throwable error;
    private Playlist saved;
    private VoidF listener;

    public EditPlaylistModelImpl(int ownerId, int playlistId, String title) {
        this.ownerId = ownerId;
        this.playlistId = playlistId;
        this.title = title;
    }

    private void changed() {
        if (listener != null) {
            listener.invoke();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public List<MusicTrack> getTracks() {
        return tracks;
    }

    @Override
    public void moveTrack(int from, int to) {
        // For [A, B, C] with from 0 and to 2, removing A gives [B, C], then adding at 2 gives [B,
        // C, A].
        tracks.add(to, tracks.remove(from));
        changed();
    }

    @Override
    public void removeTrack(MusicTrack track) {
        // Removes the first equal track, and notifies only if one was found.
        if (tracks.remove(track)) {
            changed();
        }
    }

    @Override
    public void load() {
        // Cleared at the start, so a retry doesn't keep showing the old failure.
        error = null;
        new AudioGet(ownerId, playlistId, 0, MAX_TRACKS).toUiObservable().subscribe(page -> {
            tracks.clear();
            tracks.addAll(page.getList());
            changed();
        }, th -> {
            error = th;
            changed();
        });
    }

    @Override
    public boolean isSaving() {
        return saving;
    }

    @Override
    public Throwable getError() {
        return error;
    }

    @Override
    public Playlist getSaved() {
        return saved;
    }

    @Override
    public void save() {
        // A second save while one is pending is ignored.
        if (saving) {
            return;
        }
        saving = true;
        error = null;
        // The ids go in the current order, so moves made here become the playlist's new order.
        List<String> mids = new ArrayList<>();
        for (MusicTrack t : tracks) {
            mids.add(t.getMid());
        }
        new AudioEditPlaylist(ownerId, playlistId, title, mids).toUiObservable().subscribe(playlist -> {
            saving = false;
            saved = playlist;
            changed();
        }, th -> {
            saving = false;
            error = th;
            changed();
        });
    }

    @Override
    public void setChangeListener(VoidF listener) {
        this.listener = listener;
    }
}
