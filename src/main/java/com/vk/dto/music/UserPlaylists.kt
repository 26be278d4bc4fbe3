package com.vk.dto.music

/** One page of an owner's playlists, and the owner's total. */
class UserPlaylists(val playlists: List<Playlist>, val total: Int)
