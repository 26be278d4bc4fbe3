/*
 * A list adapter built on SimpleAdapter whose rows are inflated from music_playlist_item. Each row
 * is filled in onBindViewHolder from the playlist at its position.
 */
package com.vk.music.ui.playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.dto.music.Playlist
import com.vk.lists.SimpleAdapter
import com.vk.music.view.ThumbsImageView

/** Rows of playlists: the covers of their first tracks, title and track count; a tap goes to [onItemClickListener]. */
class PlaylistItemsAdapter : SimpleAdapter<Playlist, PlaylistItemsAdapter.Holder>() {

    /**
     * Does nothing by default, so a tap before a screen sets its own handler is ignored.
     */
    var onItemClickListener: (View, Playlist) -> Unit = { _, _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.music_playlist_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val playlist = getItemAt(position)
        holder.thumbs.setThumbs(playlist.thumbs)
        holder.title.text = playlist.title
        // Formats playlist.count into the music_playlist_count resource, so a playlist of 12 shows
        // that text with 12 in its placeholder.
        holder.subtitle.text = holder.itemView.context.getString(R.string.music_playlist_count, playlist.count)
        // The click listener is set again on every bind, so a recycled row reports the playlist it
        // shows now. The lambda reads onItemClickListener at tap time, so a handler set after
        // binding still applies.
        holder.itemView.setOnClickListener { onItemClickListener.invoke(it, playlist) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbs: ThumbsImageView = view.findViewById(R.id.playlist_thumbs)
        val title: TextView = view.findViewById(R.id.audio_title)
        val subtitle: TextView = view.findViewById(R.id.audio_subtitle)
    }
}
