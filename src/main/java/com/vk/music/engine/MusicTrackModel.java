/*
 * Both actions answer through the added callbacks, not by return value; PlaylistFragment adds
 * itself in b and removes itself in onDestroyed.
 */
package com.vk.music.engine;

import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;

/** The actions on one track: add it to the user's tracks, remove it from a playlist. */
public interface MusicTrackModel {
    void addTrack(MusicTrack track, Playlist playlist);

    void removeTrackFromPlaylist(MusicTrack track, Playlist playlist);

    void addCallback(MusicTrackModel$Callback callback);

    void removeCallback(MusicTrackModel$Callback callback);
}
