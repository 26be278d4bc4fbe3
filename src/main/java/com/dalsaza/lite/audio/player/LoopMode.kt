/*
 * Three repeat modes; their ordinals run NONE 0, LIST 1, TRACK 2.
 */
package com.dalsaza.lite.audio.player

/** How the player repeats: not at all, the whole list, or one track. */
enum class LoopMode {
    NONE, LIST, TRACK
}
