/*
 * One player holds the current track, playback controls and a set of listeners that it tells of
 * state changes.
 */
package com.vk.im.ui.media.audio

/** The player of music attachments that the message screens share. */
interface AudioPlayer {
    fun attach()

    fun pause()

    fun togglePause()

    fun resume()

    /** Plays [track] of [tracks], then the ones after it. */
    fun play(tracks: List<AudioTrack>, track: AudioTrack)

    fun getCurrentTrack(): AudioTrack?

    fun currentTrack(): AudioTrack? = getCurrentTrack()

    fun seek(progress: Float)

    fun setVolume(volume: Float)

    fun addListener(listener: AudioPlayerListener)

    fun removeListener(listener: AudioPlayerListener)

    fun release()
}
