package com.vk.dto.music

/** An audio track; duration in seconds. */
class MusicTrack(val duration: Int)
