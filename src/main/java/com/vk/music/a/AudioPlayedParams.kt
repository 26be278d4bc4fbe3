/*
 * Holds the parameters of one audio playback report; reason, state and the previous audio and
 * playlist ids default to "auto", "none" and null when omitted.
 */
package com.vk.music.a

import com.dalsaza.lite.audio.player.LoopMode

data class AudioPlayedParams @JvmOverloads constructor(val audioId: String, val isShuffled: Boolean, val isBackground: Boolean, var refer: MusicStatsRefer?, val loopMode: LoopMode, val durationSec: Long, val startTimeSec: Long, val trackCode: String?, var reason: String = "auto", var state: String = "none", var prevAudioId: String? = null, var prevPlaylistId: String? = null)
