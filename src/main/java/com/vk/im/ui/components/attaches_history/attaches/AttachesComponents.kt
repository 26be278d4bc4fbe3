/*
 * Three history tabs, each pairing a model with its view controller and a server media type. The
 * audio tab also follows the shared player, so its list can show what is playing.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.model.video.VideoAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.vc.AudioHistoryAttachesVC
import com.vk.im.ui.components.attaches_history.attaches.vc.LinkHistoryAttachesVC
import com.vk.im.ui.components.attaches_history.attaches.vc.VideoHistoryAttachesVC
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.media.audio.AudioTrack

/** The dialog's links; a tap opens the link. */
class LinkAttachesComponent(private val context: Context, imEngine: ImEngine, dialogId: Int) : HistoryAttachesComponent(imEngine, dialogId, "link") {
    private val model = SimpleAttachesModel()
    override val vc = LinkHistoryAttachesVC(context, this, PREFETCH_DISTANCE)

    override fun model() = model

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the viewer.
     */
    fun openLink(link: AttachLink) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** The dialog's music; a tap plays it (and the tracks after it) on the app's player, whose state the list shows. */
class AudioAttachesComponent(context: Context, imEngine: ImEngine, dialogId: Int, private val player: AudioPlayer) :
    HistoryAttachesComponent(imEngine, dialogId, "audio") {
    private val model = SimpleAttachesModel()
    /**
     * Kept in a field so that onDestroy removes the same instance that init added.
     */
    private val playerListener = PlayerListener(this)
    override val vc = AudioHistoryAttachesVC(context, this, PREFETCH_DISTANCE)

    override fun model() = model

    /**
     * Registered for the component's whole life, not just the view's, until onDestroy removes it.
     */
    init {
        player.addListener(playerListener)
    }

    fun play(audio: AttachAudio) {
        // Every item must be audio. The queue is the whole loaded list, in the order shown.
        val tracks = model.getState().list.map { AudioTrack((it as SimpleAttachListItem).historyAttach.attach as AttachAudio) }
        // Playback starts at the tapped track, found by id; a track not in the loaded list makes
        // first throw.
        player.play(tracks, tracks.first { it.id == audio.id })
    }

    override fun onDestroy() = player.removeListener(playerListener)
}

/** The dialog's videos. */
class VideoAttachesComponent(context: Context, imEngine: ImEngine, dialogId: Int) : HistoryAttachesComponent(imEngine, dialogId, "video") {
    private val model = VideoAttachesModel()
    override val vc = VideoHistoryAttachesVC(context, this, PREFETCH_DISTANCE)

    override fun model() = model
}
