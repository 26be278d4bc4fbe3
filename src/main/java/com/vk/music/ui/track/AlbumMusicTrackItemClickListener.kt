package com.vk.music.ui.track

import android.view.View
import com.vk.dto.music.MusicTrack

/**
 * Holds no state, so one shared instance can serve as the default for every adapter.
 */
private object AlbumMusicTrackItemClickListener {
    fun onItemClick(view: View, musicTrack: MusicTrack) {
        // Default listener: clicks are ignored.
    }
}
