/*
 * Decides reply and edit rights from the message's kind, its server state, the dialog's write
 * setting and the message's age.
 */
package com.vk.im.engine.utils

import com.vk.core.network.TimeProvider
import java.util.concurrent.TimeUnit

import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/** What the user may do with a message of a dialog. */
object MsgPermissionHelper {

    /** A reply needs a user's message that the server has (not local, not hidden) in a dialog the user can write to. */
    fun canReply(dialog: Dialog, msg: Msg): Boolean =
        msg is MsgFromUser && !msg.isLocal && !msg.isHidden && dialog.chatSettings.isEnabled

    /** An edit needs one message of the user's own, on the server, sent less than a day ago, where they can still write. */
    fun canEdit(time: TimeProvider, dialog: Dialog?, msgs: List<Msg>): Boolean {
        // An empty selection, several messages, or a message that is not a user's all return
        // false.
        val msg = msgs.singleOrNull() as? MsgFromUser ?: return false
        // The times are compared in milliseconds. A message 23 hours old passes; one exactly 24
        // hours old fails because the test is strict.
        return dialog != null && dialog.chatSettings.isEnabled && msg.isSent && !msg.isIncoming &&
            time.currentTime() - msg.time < TimeUnit.DAYS.toMillis(1)
    }
}
