/*
 * Decides which menu actions a selection of messages allows, adding them in menu order.
 * Single-message actions read singleOrNull, so they drop out when more than one message is picked.
 * Most of the others need every message to be sent.
 */
package com.vk.im.ui.components.common

import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.utils.MsgPermissionHelper

/** The actions that the given messages allow in a dialog. */
object MsgActionHelper {

    fun getActions(engine: ImEngine, dialog: Dialog?, msgs: List<Msg>): List<MsgAction> {
        val actions = ArrayList<MsgAction>()
        val msg = msgs.singleOrNull()
        // On an empty list `all` and `none` are both true, so sent is true and FORWARD, SELECT,
        // DELETE, DELETE_FOR_ALL and SPAM are all added.
        val sent = msgs.all { it.isSent() }
        if (msg != null && dialog != null && MsgPermissionHelper.canReply(dialog, msg)) actions.add(MsgAction.REPLY)
        if (sent && msgs.all { it is MsgFromUser }) actions.add(MsgAction.FORWARD)
        if (msg is MsgFromUser) actions.add(MsgAction.COPY)
        if (MsgPermissionHelper.canEdit(engine.getTimeProvider(), dialog, msgs)) actions.add(MsgAction.EDIT)
        if (msg != null && sent) actions.add(MsgAction.PIN)
        if (sent) actions.add(MsgAction.SELECT)
        if (msg != null && msg.isFailed()) actions.add(MsgAction.RETRY)
        actions.add(MsgAction.DELETE)
        // Example: two sent incoming messages from users give FORWARD, SELECT, DELETE and SPAM,
        // but not DELETE_FOR_ALL.
        if (sent && msgs.none { it.isIncoming() }) actions.add(MsgAction.DELETE_FOR_ALL)
        if (sent && msgs.all { it.isIncoming() }) actions.add(MsgAction.SPAM)
        return actions
    }
}
