/*
 * EditPlaylistModelImpl implements this; screens read its state again each time the change
 * listener is called.
 */
package com.vk.music.model;

import com.dalsaza.lite.functions.VoidF;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;

import java.util.List;

/**
 * A playlist being edited: its title and tracks change here first and reach the server only on save. The
 * change listener hears every change (a load, a move, a removal, the end of a save).
 */
public interface EditPlaylistModel {
    String getTitle();

    void setTitle(String title);

    List<MusicTrack> getTracks();

    /**
     * from and to are positions in getTracks, and the track at from ends up at to.
     */
    void moveTrack(int from, int to);

    void removeTrack(MusicTrack track);

    void load();

    boolean isSaving();

    /** The error of the last load or save, or null. */
    Throwable getError();

    /** The playlist as the server answered the last save; null until one succeeded. */
    Playlist getSaved();

    void save();

    /**
     * EditPlaylistModelImpl keeps only one listener; setting another replaces it.
     */
    void setChangeListener(VoidF listener);
}
