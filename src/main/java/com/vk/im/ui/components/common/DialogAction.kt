/*
 * Plain constants carrying no data; turning notifications and message receiving on or off uses
 * separate values rather than a flag.
 */
package com.vk.im.ui.components.common

/** What a user can do with a dialog from its menu (dialogs list or dialog header). */
enum class DialogAction {
    CREATE_SHORTCUT,
    NOTIFICATIONS_ON,
    NOTIFICATIONS_OFF,
    MSGS_RECEIVE_ENABLED_ON,
    MSGS_RECEIVE_ENABLED_OFF,
    CLEAR_HISTORY,
    CLEAR_HISTORY_AND_LEAVE,
    RETURN,
    RETURN_TO_CHANNEL,
    LEAVE_CHANNEL,
    LEAVE,
    PINNED_MSG_DETACH
}
