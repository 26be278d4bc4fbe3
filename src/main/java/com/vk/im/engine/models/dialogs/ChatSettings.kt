package com.vk.im.engine.models.dialogs

/** A dialog's chat settings that the cache keeps: whether the user can still write in it (and whether it is a channel). */
data class ChatSettings @JvmOverloads constructor(val isEnabled: Boolean = true, val channel: Boolean = false) {

    fun isChannel(): Boolean = channel

    /** The user is out of the chat (or channel). */
    val isLeft: Boolean get() = !isEnabled
}
