/*
 * Only the attach's id is taken at construction. The flags and the two progress values start idle
 * at zero and are public, so other code changes them.
 */
package com.vk.im.ui.media.audio

import com.vk.im.engine.models.attaches.AttachAudio

/** A music attachment as the player holds it: which audio it is, and how far it has loaded and played (0..1). */
class AudioTrack(attach: AttachAudio) {
    val id: Int = attach.id
    var isPlaying: Boolean = false
    var isLoading: Boolean = false
    var loadProgress: Float = 0f
    var playProgress: Float = 0f
}
