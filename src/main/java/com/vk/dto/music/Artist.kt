package com.vk.dto.music

/** A music artist, as the music screens show it by name. */
class Artist(val name: String)
