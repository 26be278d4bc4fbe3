/*
 * Implemented by ChatSettingsVc, which forwards each call to its own callback, mapping
 * onOwnerClick to onEditClick and onAttachesClick to onSearchClick.
 */
package com.vk.im.ui.components.chat_settings.vc

import com.vk.im.engine.models.dialogs.DialogMember

/** The chat settings rows' taps and edits. */
interface AdapterCallback {
    fun onTitleChanged(title: String)
    fun onNotificationsClick()
    fun onAttachesClick()
    fun onInviteLinkClick()
    fun onMembersInviteClick()
    fun onMemberClick(member: DialogMember)
    fun onMemberRemoveClick(member: DialogMember)
    fun onLeaveClick()
    fun onOwnerClick()
}
