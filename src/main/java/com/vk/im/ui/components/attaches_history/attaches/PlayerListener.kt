/*
 * Forwards each audio player state change to the audio component's view controller, passing the
 * player's current track.
 */
package com.vk.im.ui.components.attaches_history.attaches

import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.media.audio.AudioPlayerListener

class PlayerListener internal constructor(private val component: AudioAttachesComponent) : AudioPlayerListener {

    override fun onStateChanged(player: AudioPlayer) {
        component.vc.setPlayerState(player.currentTrack())
    }
}
