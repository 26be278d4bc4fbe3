package com.vk.im.engine.models.dialogs

/** A dialog's chat settings that the cache keeps: whether the user can still write in it. */
data class ChatSettings(val isEnabled: Boolean = true)
