/*
 * Each MusicTrackModel action answers through one of these two methods, to every callback that was
 * added.
 */
package com.vk.music.engine;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;

/** What a screen hears from a MusicTrackModel: a track added, a track removed from a playlist, or why not. */
public interface MusicTrackModel$Callback {
    /**
     * PlaylistFragment treats a non-null error as a failed add and shows its message.
     */
    void onTrackChanged(MusicTrack track, Playlist playlist, VKApiExecutionException error, boolean done);

    /** result: the playlist as the server holds it after the removal; playlist: the one it was removed from. */
    void onTrackRemoved(MusicTrack track, Playlist result, Playlist playlist, VKApiExecutionException error, boolean done);
}
