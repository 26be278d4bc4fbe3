/*
 * Adapts ChatSettingsVcCallback to ChatSettingsComponent, so view-controller events reach the
 * component. Each onX method calls the component's handleX method of the same name, with the
 * arguments unchanged. It adds no state and no checks, so any filtering or ordering has to happen
 * in the component handlers.
 */
package com.vk.im.ui.components.chat_settings

import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.components.chat_settings.vc.ChatSettingsVcCallback
import com.vk.im.ui.components.common.AvatarAction

class VcCallbackImpl(private val component: ChatSettingsComponent) : ChatSettingsVcCallback {

    override fun onInviteClick() {
        component.handleInviteClick()
    }

    override fun onMemberClick(member: DialogMember) {
        component.handleMemberClick(member)
    }

    override fun onAvatarActionClick(action: AvatarAction) {
        component.handleAvatarActionClick(action)
    }

    override fun onTitleChanged(title: String) {
        component.handleTitleChanged(title)
    }

    /**
     * Both the new mute flag and the id are forwarded together, unchanged.
     */
    override fun onMuteChanged(muted: Boolean, id: Long) {
        component.handleMuteChanged(muted, id)
    }

    override fun onLeaveClick() {
        component.handleLeaveClick()
    }

    /**
     * The member comes straight from the view callback, so any check that it can be removed is
     * left to the component.
     */
    override fun onMemberRemoveClick(member: DialogMember) {
        component.handleMemberRemoveClick(member)
    }

    override fun onAvatarActionSelected(action: AvatarAction) {
        component.handleAvatarActionSelected(action)
    }

    /**
     * onTitleChanged and onTitleSaved go to separate handlers, which lets the component tell live
     * edits apart from a confirmed save.
     */
    override fun onTitleSaved(title: String) {
        component.handleTitleSaved(title)
    }

    override fun onClearHistoryClick() {
        component.handleClearHistoryClick()
    }

    override fun onDeleteClick() {
        component.handleDeleteClick()
    }

    override fun onNotificationsClick() {
        component.handleNotificationsClick()
    }

    override fun onShareClick() {
        component.handleShareClick()
    }

    override fun onSearchClick() {
        component.handleSearchClick()
    }

    override fun onAddAdminClick() {
        component.handleAddAdminClick()
    }

    override fun onRemoveAdminClick() {
        component.handleRemoveAdminClick()
    }

    override fun onSaveClick() {
        component.handleSaveClick()
    }

    override fun onEditClick() {
        component.handleEditClick()
    }

    /**
     * This is a separate path from onReloadClick, and each goes to its own handler.
     */
    override fun onRefresh() {
        component.handleRefresh()
    }

    override fun onCloseClick() {
        component.handleCloseClick()
    }

    override fun onReloadClick() {
        component.handleReloadClick()
    }
}
