/*
 * Forwards a track action to the album adapter's item click listener, passing the first track and
 * ignoring the second.
 */
package com.vk.music.ui.track

import android.view.View
import com.vk.dto.music.MusicTrack

private class AlbumTrackActionHandler(private val adapter: AlbumMusicTrackItemAdapter) {
    fun onTrackAction(view: View, musicTrack: MusicTrack, musicTrack2: MusicTrack) {
        adapter.onItemClickListener.invoke(view, musicTrack)
    }
}
