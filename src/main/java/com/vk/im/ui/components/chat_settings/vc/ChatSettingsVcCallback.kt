/*
 * Implemented for ChatSettingsVc; ChatSettingsComponent has a matching method for each, named with
 * handle in place of on.
 */
package com.vk.im.ui.components.chat_settings.vc

import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.components.common.AvatarAction

/** The chat settings' taps and edits. */
interface ChatSettingsVcCallback {
    fun onInviteClick()
    fun onMemberClick(member: DialogMember)
    fun onAvatarActionClick(action: AvatarAction)
    /**
     * Typing reports drafts here; only onTitleSaved and onSaveClick lead to a request.
     */
    fun onTitleChanged(title: String)
    fun onMuteChanged(muted: Boolean, id: Long)
    fun onLeaveClick()
    fun onMemberRemoveClick(member: DialogMember)
    fun onAvatarActionSelected(action: AvatarAction)
    fun onTitleSaved(title: String)
    fun onClearHistoryClick()
    fun onDeleteClick()
    fun onNotificationsClick()
    fun onShareClick()
    fun onSearchClick()
    fun onAddAdminClick()
    fun onRemoveAdminClick()
    fun onSaveClick()
    fun onEditClick()
    fun onRefresh()
    fun onCloseClick()
    fun onReloadClick()
}
