/*
 * Holds the result that AudioRemoveFromPlaylist.parseResponse hands back; its single field is set
 * once in the constructor.
 */
package com.vk.api.audio;

import com.vk.dto.music.Playlist;

/** What audio.removeFromPlaylist answers: the playlist as it is after the removal. */
public class AudioRemoveFromPlaylist$Result {
    public final Playlist playlist;

    public AudioRemoveFromPlaylist$Result(Playlist playlist) {
        this.playlist = playlist;
    }
}
