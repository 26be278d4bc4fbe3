/*
 * A plain track-list adapter whose Holder is shared with the album adapter. Holder.bind writes the
 * title and subtitle, and each adapter decides the numbering and which view takes clicks.
 */
package com.vk.music.ui.track

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.dto.music.MusicTrack
import com.vk.lists.SimpleAdapter
import com.vk.music.utils.PodcastFormatter

/** Rows of tracks: title, then artist and duration; a tap on a row goes to [onItemClickListener]. */
class MusicTrackItemsAdapter : SimpleAdapter<MusicTrack, MusicTrackItemsAdapter.Holder>() {

    var onItemClickListener: (View, MusicTrack) -> Unit = { _, _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.music_track_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val track = getItemAt(position)
        // Passing null asks bind for an unnumbered title.
        holder.bind(track, null)
        holder.itemView.setOnClickListener { onItemClickListener.invoke(it, track) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.audio_title)
        private val subtitle = view.findViewById<TextView>(R.id.audio_subtitle)
        /**
         * Public so that adapters can show, hide and wire the action; this adapter leaves it as
         * the layout has it.
         */
        val action: TextView = view.findViewById(R.id.audio_action)

        fun bind(track: MusicTrack, number: Int?) {
            // With a number, 3 and "Song" give "3. Song"; without one, the bare title is shown.
            title.text = if (number != null) "$number. ${track.title}" else track.title
            // The duration goes through PodcastFormatter and is put beside the artist in
            // music_track_subtitle.
            subtitle.text = itemView.context.getString(R.string.music_track_subtitle, track.artist, PodcastFormatter.formatDuration(track.duration))
        }
    }
}
