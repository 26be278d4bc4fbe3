/*
 * Keeps a State for one chat and drives a ChatSettingsVc from it: every change to the state is
 * followed by vc?.bind(state), so the view, when present, shows the latest state. Loading and an
 * engine event subscription both start in init, before any view exists. The handle methods are the
 * entry points for user actions and engine updates. Changes to the chat go out as engine commands
 * whose success results are discarded here.
 */
package com.vk.im.ui.components.chat_settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsLeaveCmd
import com.vk.im.engine.commands.dialogs.DialogsNotificationChangeViaBgCmd
import com.vk.im.engine.commands.dialogs.DialogsReturnCmd
import com.vk.im.engine.commands.messages.MsgHistoryClearCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.chat_settings.a.ChatChangeCmd
import com.vk.im.ui.components.chat_settings.a.LoadChatCmd
import com.vk.im.ui.components.chat_settings.vc.ChatSettingsVc
import com.vk.im.ui.components.common.AvatarAction
import com.vk.im.ui.components.plus
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A chat's settings: its title (edited and saved), notifications, attachments, invite link, members (a member's
 * profile, removal) and leaving or coming back; the chat and its members are loaded from the server, and again
 * when the engine tells of a change.
 */
class ChatSettingsComponent(private val context: Context, private val imEngine: ImEngine, dialogExt: DialogExt) : Component() {

    private val state = State(dialogExt)
    /**
     * Fixed at construction; events, reloads and every command key on this id.
     */
    private val dialogId = dialogExt.dialog.id
    private var vc: ChatSettingsVc? = null
    private var chatTitle: String? = null
    var callback: ChatSettingsComponentCallback? = null

    init {
        imEngine.observeEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(EventConsumerImpl(this, dialogId)) + this
        load()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        val vc = ChatSettingsVc(inflater, parent)
        vc.callback = VcCallbackImpl(this)
        this.vc = vc
        // Binding at once shows whatever the load begun in init has produced so far, even if that
        // load finished before the view was made.
        vc.bind(state)
        return vc.view
    }

    override fun onDestroyView() {
        vc?.destroy()
        vc = null
    }

    private fun load() {
        // isRefreshing together with isLoaded lets the view show progress only during the first
        // load; both callbacks clear it.
        state.isRefreshing = true
        imEngine.submitWithCancel(LoadChatCmd(dialogId, this)).observeOn(AndroidSchedulers.mainThread()).subscribe({ (ext, members) ->
            state.dialogExt = ext
            state.members = members
            state.isLoaded = true
            state.isRefreshing = false
            vc?.bind(state)
        }, { e ->
            state.error = e
            state.isRefreshing = false
            vc?.bind(state)
            vc?.showError(e)
        }) + this
    }

    /** Runs [cmd]; the chat reloads when the engine tells of the change. */
    private fun submit(cmd: BaseImEngineCmd<*>) {
        // isBusy stays true until doFinally, which runs on success, on error and on disposal
        // alike.
        state.isBusy = true
        imEngine.submitWithCancel(cmd).observeOn(AndroidSchedulers.mainThread())
            .doFinally { state.isBusy = false }
            .subscribe({ }, { vc?.showError(it) }) + this
    }

    /**
     * The command adds chat_id, then refetches the dialog and announces it; see ChatChangeCmd.
     */
    private fun change(method: String, params: Map<String, Any?>) = submit(ChatChangeCmd(dialogId, method, params, this))

    fun handleEngineInvalidate() = load()

    fun handleCacheInvalidate() = load()

    fun handleProfilesUpdate(profiles: ProfilesInfo) {
        // Rebinds only when updateExisting returns a non-empty result, so an update that yields
        // nothing skips the redraw.
        if (state.profilesInfo.updateExisting(profiles).isNotEmpty()) vc?.bind(state)
    }

    fun handleDialogsUpdate(dialogs: EntityIntMap<Dialog>) {
        // Updates for other dialogs are ignored.
        if (dialogs.contains(dialogId)) load()
    }

    /** Members join by the chat's invite link. */
    fun handleInviteClick() {
        vc?.showInviteLink(imEngine, dialogId)
    }

    fun handleMemberClick(member: DialogMember) {
        callback?.onMemberClick(member.member)
    }

    /** The app changes no chat avatar: no row offers it. */
    fun handleAvatarActionClick(action: AvatarAction) {}

    fun handleAvatarActionSelected(action: AvatarAction) {}

    fun handleTitleChanged(title: String) {
        // Only the draft is kept here; nothing is sent until save.
        chatTitle = title
    }

    fun handleTitleSaved(title: String) {
        state.isEditing = false
        vc?.bind(state)
        // Edit mode ends even when nothing is sent. A blank title, or one equal to the current
        // title (such as "Team" saved over "Team"), makes no request.
        if (title.isNotBlank() && title != state.dialog.title) change("messages.editChat", mapOf("title" to title))
    }

    /**
     * With no draft typed, the current title is passed, which the check in handleTitleSaved turns
     * into no request.
     */
    fun handleSaveClick() = handleTitleSaved(chatTitle ?: state.dialog.title)

    fun handleEditClick() {
        state.isEditing = true
        vc?.bind(state)
    }

    /** Notifications off until [id] (ms; -1: for good), or on. */
    fun handleMuteChanged(muted: Boolean, id: Long) {
        imEngine.submit(DialogsNotificationChangeViaBgCmd.Builder().dialogId(dialogId).enabled(!muted, id).useSound(!muted).build())
        // The row is updated at once, without waiting for the command, which is submitted with no
        // result handler.
        vc?.updateNotifications(!muted, id)
    }

    /**
     * Toggles the state. With notifications now disabled, muted is false and they come back on;
     * with them enabled, muted is true and -1 is passed.
     */
    fun handleNotificationsClick() = handleMuteChanged(!state.dialog.isNotificationsDisabled(System.currentTimeMillis()), -1L)

    /** A member leaves (asked first); one who left comes back. */
    fun handleLeaveClick() {
        val settings = state.dialog.chatSettings
        // canLeave is checked first; when neither holds, the tap does nothing.
        when {
            settings.canLeave() -> vc?.showLeaveSubmit(state.dialog, state.profilesInfo) { submit(DialogsLeaveCmd(dialogId, true, this)) }
            // Returning needs no confirmation, unlike leaving.
            settings.canReturn() -> submit(DialogsReturnCmd(dialogId, true, this))
        }
    }

    /**
     * Removal goes straight out with no confirmation; member_id comes from the member row.
     */
    fun handleMemberRemoveClick(member: DialogMember) = change("messages.removeChatUser", mapOf("member_id" to member.memberId))

    fun handleClearHistoryClick() {
        vc?.showClearSubmit(state.dialog, state.profilesInfo) { submit(MsgHistoryClearCmd(dialogId, true, this)) }
    }

    /** The chat's history goes, and the user leaves it. */
    fun handleDeleteClick() {
        vc?.showLeaveSubmit(state.dialog, state.profilesInfo) {
            // Both commands are submitted back to back in separate subscriptions, so nothing here
            // orders their completion.
            submit(MsgHistoryClearCmd(dialogId, true, this))
            submit(DialogsLeaveCmd(dialogId, true, this))
        }
    }

    /**
     * Sharing opens the same invite link popup as the invite row.
     */
    fun handleShareClick() = handleInviteClick()

    /** The chat's attachments, by kind. */
    fun handleSearchClick() {
        callback?.onAttachesClick(state.dialogExt)
    }

    /** The app changes no member's role: no row offers it. */
    fun handleAddAdminClick() {}

    fun handleRemoveAdminClick() {}

    fun handleRefresh() = load()

    fun handleCloseClick() {
        callback?.onClose()
    }

    fun handleReloadClick() = load()
}
