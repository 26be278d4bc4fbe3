package com.vk.music.a

/** Where a played track was started from, as sent with the play statistics. */
class MusicStatsRefer(val source: String)
