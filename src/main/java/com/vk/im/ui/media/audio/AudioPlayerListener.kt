/*
 * A listener receives the player itself and reads its new state from it.
 */
package com.vk.im.ui.media.audio

/** Told when an [AudioPlayer] starts, pauses, stops or moves on. */
interface AudioPlayerListener {
    fun onStateChanged(player: AudioPlayer)
}
