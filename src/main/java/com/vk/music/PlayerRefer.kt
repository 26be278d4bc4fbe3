/*
 * PlayerModel.play takes one of these; AudioPlayerActivity passes null instead.
 */
package com.vk.music

/** Where playback was started from (told to the player with each track). */
enum class PlayerRefer {
    USER_MUSIC,
    GROUP_MUSIC,
    PODCAST_LIST,
    PODCAST_PAGE
}
