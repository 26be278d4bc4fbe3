/*
 * Listens for player model updates, playback state changes and resets, and on each one asks every
 * MusicViewHolder currently laid out in the fragment's RecyclerView to refresh itself.
 */
package com.vk.music.podcasts.single

import com.vk.music.model.PlayerModel
import com.vk.music.ui.common.MusicViewHolder

class PodcastPageFragmentRefresher internal constructor(private val fragment: PodcastPageFragment) : PlayerModel.Listener.PlayerModelListener() {
    override fun onModelUpdated(model: PlayerModel) {
        refreshVisibleHolders()
    }

    override fun onPlaybackStateChanged(model: PlayerModel) {
        refreshVisibleHolders()
    }

    override fun onModelReset(model: PlayerModel) {
        refreshVisibleHolders()
    }

    private fun refreshVisibleHolders() {
        val rv = fragment.recyclerView
        // Only attached children are visited; with zero children the range is 0..-1, which is
        // empty, so nothing runs.
        for (i in 0..rv.childCount - 1) {
            val viewHolder = rv.getChildViewHolder(rv.getChildAt(i))
            (viewHolder as? MusicViewHolder<*>)?.refresh()
        }
    }
}
