/*
 * Callback for the dialog header's taps. Every method has an empty default, so a host overrides
 * only the events it handles.
 */
package com.vk.im.ui.components.dialog_header.info

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.dialogs.DialogExt

/** What the header hands its host: taps on a member, the members, the dialog, its info and its peer's profile. */
interface DialogHeaderInfoComponentCallback {
    fun onMemberClick(member: Member) {}
    fun onMemberToggle(member: Member, enabled: Boolean) {}
    fun onMembersClick(dialogId: Int) {}
    fun onDialogClick(dialogExt: DialogExt) {}
    fun onDialogInfoClick(dialogId: Int) {}
    fun onProfileClick(member: Member) {}
}
