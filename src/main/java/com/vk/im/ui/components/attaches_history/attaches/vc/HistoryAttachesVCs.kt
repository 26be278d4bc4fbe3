/*
 * Supplies the per-kind screens of a chat's attachment history. Each screen gives its base class a
 * tab title, an empty-list text, a layout manager and an adapter, all built once in the
 * constructor and returned unchanged on every call. Row taps go to the matching component. The
 * audio screen also takes the player state, so its adapter can mark the playing row.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.AudioAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.LinkAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.VideoAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.adapter.AudioAttachAdapter
import com.vk.im.ui.components.attaches_history.attaches.adapter.VideoAttachAdapter
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.views.adapters.DelegationAdapter

/** A tap on a link opens it. */
internal class LinkAttachListener(private val component: LinkAttachesComponent) : (Attach) -> Unit {
    /**
     * The cast throws for anything but an AttachLink, so this listener belongs only on an adapter
     * that holds link attaches.
     */
    override fun invoke(attach: Attach) = component.openLink(attach as AttachLink)
}

/** The music tab: a tap plays the track; the playing one is marked. */
class AudioHistoryAttachesVC(context: Context, component: AudioAttachesComponent, prefetchDistance: Int) :
    BaseHistoryAttachesVC(component, prefetchDistance) {
    override val tabTitle: String = context.getString(R.string.vkim_history_attaches_tab_audio)
    private val emptyStateText = context.getString(R.string.vkim_history_attaches_empty_list_audio)
    private val layoutManager = LinearLayoutManager(context)
    /**
     * The listener casts each tapped attach to AttachAudio; any other kind would throw.
     */
    private val adapter = AudioAttachAdapter().apply { addListener { component.play(it as AttachAudio) } }

    override fun getEmptyStateText() = emptyStateText

    /**
     * Hands out the same instance on every call rather than making a new one.
     */
    override fun createLayoutManager() = layoutManager

    override fun getAdapter(): DelegationAdapter = adapter

    /** The player's current track (null: none); its row is marked while it plays. */
    fun setPlayerState(track: AudioTrack?) {
        // Only a playing track marks a row: a paused track with id 42 and a null track both give
        // 0. notifyDataSetChanged then rebinds every row, so the old mark is cleared too.
        adapter.playingId = if (track?.isPlaying == true) track.id else 0
        adapter.notifyDataSetChanged()
    }
}

/** The video tab. */
class VideoHistoryAttachesVC(context: Context, component: VideoAttachesComponent, prefetchDistance: Int) :
    BaseHistoryAttachesVC(component, prefetchDistance) {
    override val tabTitle: String = context.getString(R.string.vkim_history_attaches_tab_video)
    private val emptyStateText = context.getString(R.string.vkim_history_attaches_empty_list_video)
    private val layoutManager = LinearLayoutManager(context)
    private val adapter = VideoAttachAdapter()

    override fun getEmptyStateText() = emptyStateText

    override fun createLayoutManager() = layoutManager

    override fun getAdapter(): DelegationAdapter = adapter
}
