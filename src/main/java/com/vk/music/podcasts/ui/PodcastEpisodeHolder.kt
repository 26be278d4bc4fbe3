/*
 * The player is read at bind time, so a row's marking changes only when the row is bound again.
 */
package com.vk.music.podcasts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.dto.music.MusicTrack
import com.vk.music.model.PlayerModel
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.utils.PodcastFormatter

/** A podcast episode's row: title (marked while it plays), then duration and listens; a tap goes to [onClick]. */
class PodcastEpisodeHolder(parent: ViewGroup, private val player: PlayerModel, private val onClick: (MusicTrack) -> Unit) :
        MusicViewHolder<MusicTrack>(LayoutInflater.from(parent.context).inflate(R.layout.music_track_item, parent, false)) {
    private val title = itemView.findViewById<TextView>(R.id.audio_title)
    private val subtitle = itemView.findViewById<TextView>(R.id.audio_subtitle)

    override fun onBind(item: MusicTrack) {
        val current = player.currentTrack
        // The same-track test is owner id plus id, and playing is required, so a paused current
        // track is not marked.
        val playing = player.isPlaying && current != null && current.ownerId == item.ownerId && current.id == item.id
        title.text = if (playing) itemView.context.getString(R.string.podcast_playing, item.title) else item.title
        subtitle.text = PodcastFormatter.formatSubtitle(itemView.context, item)
        // Set again on every bind so a recycled row reports the item it now shows.
        itemView.setOnClickListener { onClick(item) }
    }
}
