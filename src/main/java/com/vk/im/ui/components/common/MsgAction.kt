/*
 * Message menu actions, each holding the string resource of its title. MsgActionHelper picks which
 * ones apply, in the order it adds them.
 */
package com.vk.im.ui.components.common

import com.vk.im.ui.R

/** What a user can do with a message from its menu. */
enum class MsgAction(val titleRes: Int) {
    REPLY(R.string.vkim_msg_action_reply),
    FORWARD(R.string.vkim_msg_action_forward),
    COPY(R.string.vkim_msg_action_copy),
    EDIT(R.string.vkim_msg_action_edit),
    PIN(R.string.vkim_msg_action_pin),
    SELECT(R.string.vkim_msg_action_select),
    RETRY(R.string.vkim_msg_action_retry),
    DELETE(R.string.vkim_msg_action_delete),
    DELETE_FOR_ALL(R.string.vkim_msg_action_delete_for_all),
    SPAM(R.string.vkim_msg_action_spam),
    HIDE_MSG(R.string.vkim_msg_action_hide)
}
