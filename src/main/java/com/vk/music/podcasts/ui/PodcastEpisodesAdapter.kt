/*
 * Every row shares the adapter's player and click action; the item list and getItemAt come from
 * SimpleAdapter, and each bind passes the item at that position.
 */
package com.vk.music.podcasts.ui

import android.view.ViewGroup
import com.vk.dto.music.MusicTrack
import com.vk.lists.SimpleAdapter
import com.vk.music.model.PlayerModel

/** Rows of podcast episodes. */
class PodcastEpisodesAdapter(private val player: PlayerModel, private val onClick: (MusicTrack) -> Unit) :
        SimpleAdapter<MusicTrack, PodcastEpisodeHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PodcastEpisodeHolder(parent, player, onClick)

    override fun onBindViewHolder(holder: PodcastEpisodeHolder, position: Int) = holder.bind(getItemAt(position))
}
