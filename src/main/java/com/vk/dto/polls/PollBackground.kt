package com.vk.dto.polls

/** The background of a poll: a photo, a gradient or a tile; id and main colour. */
abstract class PollBackground(val id: Int, val color: Int)
