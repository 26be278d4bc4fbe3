package com.vk.im.engine.internal

/** What ids the engine accepts. */
object Validation {
    /** Any peer but 0: users above zero, groups below, chats from 2e9. */
    @JvmStatic
    fun isValidDialogId(dialogId: Int): Boolean = dialogId != 0

    /** A message's vk id, 0 standing for "none yet". */
    @JvmStatic
    fun isValidMsgVkId(vkId: Int): Boolean = vkId >= 0
}
