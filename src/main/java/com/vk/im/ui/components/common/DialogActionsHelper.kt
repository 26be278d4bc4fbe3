/*
 * Builds a dialog menu's actions in a fixed order: clear, a notifications toggle, the messages
 * toggle for a community, leave and return for a chat, and detach last. A null dialog gives an
 * empty list.
 */
package com.vk.im.ui.components.common

import com.vk.im.engine.ImConfig
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog

/** The actions a dialog's menu offers: clear, notifications on or off, a community's messages on or off, leave or return, detach. */
object DialogActionsHelper {

    fun createActions(config: ImConfig, dialog: Dialog?, profiles: ProfilesSimpleInfo): MutableList<DialogAction> {
        val actions = ArrayList<DialogAction>()
        dialog ?: return actions
        actions.add(DialogAction.CLEAR_HISTORY)
        // The toggle offers the opposite of the state at this moment. A dialog muted until a time
        // later than now gets NOTIFICATIONS_ON.
        actions.add(if (dialog.isNotificationsDisabled(System.currentTimeMillis())) DialogAction.NOTIFICATIONS_ON else DialogAction.NOTIFICATIONS_OFF)
        if (dialog.peerType == PeerType.GROUP) {
            actions.add(if (dialog.isMsgReceiveEnabled) DialogAction.MSGS_RECEIVE_ENABLED_OFF else DialogAction.MSGS_RECEIVE_ENABLED_ON)
        }
        if (dialog.isChat) {
            val settings = dialog.chatSettings
            // For a chat, the leave and return entries depend on its settings. A channel gets the
            // channel-named variant of each.
            if (settings.canLeave()) actions.add(if (dialog.isChannel) DialogAction.LEAVE_CHANNEL else DialogAction.LEAVE)
            if (settings.canReturn()) actions.add(if (dialog.isChannel) DialogAction.RETURN_TO_CHANNEL else DialogAction.RETURN)
        }
        actions.add(DialogAction.PINNED_MSG_DETACH)
        return actions
    }
}
