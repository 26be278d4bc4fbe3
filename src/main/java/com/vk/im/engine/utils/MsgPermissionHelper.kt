package com.vk.im.engine.utils

import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/** What the user may do with a message of a dialog. */
object MsgPermissionHelper {

    /** A reply needs a user's message that the server has (not local, not hidden) in a dialog the user can write to. */
    fun canReply(dialog: Dialog, msg: Msg): Boolean =
        msg is MsgFromUser && !msg.isLocal && !msg.isHidden && dialog.chatSettings.isEnabled
}
