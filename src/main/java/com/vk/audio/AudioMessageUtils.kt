/*
 * Keeps one app-wide map of voice message tracks keyed by peer id, reached through get(). A peer
 * with no track gives null.
 */
package com.vk.audio

/** The voice messages recorded in each dialog (by peer id) and not sent yet. */
class AudioMessageUtils {
    private val tracks = HashMap<Int, AudioMsgTrack>()

    fun findTrack(peerId: Int): AudioMsgTrack? = tracks[peerId]

    companion object {
        private val instance = AudioMessageUtils()

        @JvmStatic
        fun get(): AudioMessageUtils = instance
    }
}
