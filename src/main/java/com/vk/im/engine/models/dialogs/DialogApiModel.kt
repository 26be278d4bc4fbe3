package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.messages.PinnedMsg

/** A dialog as the API sends it. */
data class DialogApiModel(
    val id: Int,
    val lastMsgVkId: Int = 0,
    val readTillInMsgVkId: Int = 0,
    val readTillOutMsgVkId: Int = 0,
    val countUnread: Int = 0,
    val title: String = "",
    val pinnedMsg: PinnedMsg? = null,
    val writePermission: WritePermission = WritePermission.ENABLED,
    /** A chat's settings as its member sees them (null: not a chat). */
    val chatSettings: ChatSettings? = null
)
