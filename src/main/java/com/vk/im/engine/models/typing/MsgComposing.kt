/*
 * Pairs a chat member with whether a text or an audio message is being composed.
 */
package com.vk.im.engine.models.typing

import com.vk.im.engine.models.Member

/** What a member is composing. */
enum class ComposingType {
    TEXT,
    AUDIO
}

/** A member composing a message of one type. */
data class MsgComposing(val member: Member, val type: ComposingType)
