/*
 * Reuses the holder and layout of MusicTrackItemsAdapter, adding a one-based number to each title.
 * Each row has an action button, and clicks on that button, not on the row, go to the listener.
 */
package com.vk.music.ui.track

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.R
import com.vk.dto.music.MusicTrack
import com.vk.lists.SimpleAdapter

/**
 * Rows of a playlist's (album's) tracks, numbered; each row's action button ([actionText], none when it is
 * null) goes to [onItemClickListener].
 */
class AlbumMusicTrackItemAdapter(private val actionText: String?) : SimpleAdapter<MusicTrack, MusicTrackItemsAdapter.Holder>() {

    var onItemClickListener: (View, MusicTrack) -> Unit = { _, _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MusicTrackItemsAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.music_track_item, parent, false))

    override fun onBindViewHolder(holder: MusicTrackItemsAdapter.Holder, position: Int) {
        val track = getItemAt(position)
        // Adding 1 numbers the rows from 1, so position 0 shows "1. title".
        holder.bind(track, position + 1)
        // Visibility is set on every bind because holders are recycled; every row gets the same
        // action text.
        holder.action.visibility = if (actionText != null) View.VISIBLE else View.GONE
        holder.action.text = actionText
        holder.action.setOnClickListener { onItemClickListener.invoke(it, track) }
    }
}
