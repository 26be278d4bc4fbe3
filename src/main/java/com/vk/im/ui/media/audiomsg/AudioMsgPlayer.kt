/*
 * One voice message player holds the current track, pause, seek and volume controls, and
 * listeners; attach binds it to an Activity.
 */
package com.vk.im.ui.media.audiomsg

import com.vk.audio.AudioMsgTrack
import android.app.Activity

/** The player of voice messages that the message screens share. */
interface AudioMsgPlayer {
    fun attach(activity: Activity)

    fun pause()

    /** Plays [track] of [tracks], then the ones after it. */
    fun play(tracks: List<AudioMsgTrack>, track: AudioMsgTrack)

    fun getCurrentTrack(): AudioMsgTrack?

    fun seek(progress: Float)

    fun setVolume(volume: Float)

    fun addListener(listener: AudioMsgPlayerListener)

    fun removeListener(listener: AudioMsgPlayerListener)

    fun release()
}
