/*
 * Implements the messenger's two player interfaces, for music and for voice messages, without
 * producing sound: each only records which track is current and whether it plays, and notifies
 * every listener after each change. The music player keeps its state on the AudioTrack objects
 * themselves, while the voice-message player keeps it in its own fields. release drops the current
 * track and all listeners.
 */
package com.dalsaza.lite.im

import android.app.Activity
import com.vk.audio.AudioMsgTrack
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.media.audio.AudioPlayerListener
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer
import com.vk.im.ui.media.audiomsg.AudioMsgPlayerListener

/**
 * Stands in for the messenger's audio players (no sound device here): each keeps its queue, the current track
 * and whether it plays, and tells its listeners of every change.
 */
class ImAudioPlayer : AudioPlayer {
    /**
     * A LinkedHashSet keeps listeners unique and notifies them in the order they were added.
     */
    private val listeners = LinkedHashSet<AudioPlayerListener>()
    private var current: AudioTrack? = null

    override fun attach() {}

    override fun play(tracks: List<AudioTrack>, track: AudioTrack) {
        // The previous track is marked stopped first, so at most one track this player started has
        // isPlaying true.
        current?.isPlaying = false
        current = track
        track.isPlaying = true
        changed()
    }

    override fun pause() = setPlaying(false)

    override fun resume() = setPlaying(true)

    /**
     * With no current track the toggle computes true, but setPlaying then changes nothing and only
     * notifies.
     */
    override fun togglePause() = setPlaying(current?.isPlaying != true)

    private fun setPlaying(playing: Boolean) {
        current?.isPlaying = playing
        changed()
    }

    override fun seek(progress: Float) {
        current?.playProgress = progress
        changed()
    }

    override fun setVolume(volume: Float) {}

    override fun getCurrentTrack(): AudioTrack? = current

    override fun addListener(listener: AudioPlayerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AudioPlayerListener) {
        listeners.remove(listener)
    }

    override fun release() {
        current = null
        listeners.clear()
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners from inside onStateChanged.
     */
    private fun changed() = listeners.toList().forEach { it.onStateChanged(this) }
}

/**
 * Voice-message counterpart: the playing flag and progress are fields of this player, not of the
 * track.
 */
class ImAudioMsgPlayer : AudioMsgPlayer {
    private val listeners = LinkedHashSet<AudioMsgPlayerListener>()
    private var current: AudioMsgTrack? = null
    var isPlaying = false
        private set
    var progress = 0f
        private set

    override fun attach(activity: Activity) {}

    override fun play(tracks: List<AudioMsgTrack>, track: AudioMsgTrack) {
        current = track
        isPlaying = true
        changed()
    }

    override fun pause() {
        isPlaying = false
        changed()
    }

    override fun seek(progress: Float) {
        this.progress = progress
        changed()
    }

    override fun setVolume(volume: Float) {}

    override fun getCurrentTrack(): AudioMsgTrack? = current

    override fun addListener(listener: AudioMsgPlayerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AudioMsgPlayerListener) {
        listeners.remove(listener)
    }

    override fun release() {
        current = null
        listeners.clear()
    }

    /**
     * Same copy-before-notify as the music player.
     */
    private fun changed() = listeners.toList().forEach { it.onStateChanged(this) }
}
