/*
 * A listener receives the player itself and reads its new state from it.
 */
package com.vk.im.ui.media.audiomsg

/** Told when an [AudioMsgPlayer] starts, pauses, stops or moves on. */
interface AudioMsgPlayerListener {
    fun onStateChanged(player: AudioMsgPlayer)
}
