/*
 * Implemented by the screen's host and set on ChatSettingsComponent.callback, which may be null,
 * so each call is optional.
 */
package com.vk.im.ui.components.chat_settings

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.dialogs.DialogExt

/** What the chat settings hand their host: a member's profile, the chat's attachments, closing. */
interface ChatSettingsComponentCallback {
    fun onMemberClick(member: Member)
    fun onAttachesClick(dialog: DialogExt)
    fun onClose()
}
