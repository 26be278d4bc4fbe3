package com.vk.audio

/** A voice message as the player holds it: whose and which it is, its length and wave, and where to play it from. */
class AudioMsgTrack(
    val ownerId: Int,
    val id: Int,
    val duration: Int,
    val waveform: IntArray,
    val localFileUri: String?,
    val linkOgg: String?,
    val linkMp3: String?
)
