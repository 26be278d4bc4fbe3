/*
 * Inflates the chat settings layout, wires its list to an Adapter and turns a State into view
 * changes in bind. Row events come back through AdapterCallback and, like the bar's buttons, go on
 * to ChatSettingsVcCallback, often under another name. The confirmation popups and the invite link
 * popup are owned here and closed by destroy.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.R
import com.vk.im.ui.components.chat_invite.make_link.ChatMakeLinkComponent
import com.vk.im.ui.components.chat_settings.State
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.popup.DelegateDialogs
import com.vk.im.ui.components.viewcontrollers.popup.PopupScheduler

/** The chat settings screen: a bar (close; edit or save for who may change the chat) over the rows of the chat. */
class ChatSettingsVc(private val inflater: LayoutInflater, parent: ViewGroup) : AdapterCallback {

    val view: View = inflater.inflate(R.layout.vkim_chat_settings, parent, false)
    var callback: ChatSettingsVcCallback? = null
    private val adapter = Adapter(parent.context)
    private val actionView: TextView = view.findViewById(R.id.vkim_action)
    private val progressView: View = view.findViewById(R.id.vkim_progress)
    private val popups = DelegateDialogs(parent.context, PopupScheduler())
    private var linkDialog: AlertDialog? = null
    /**
     * Mirrors state.isEditing from the last bind, so the bar button knows whether it saves or
     * starts editing.
     */
    private var editing = false

    init {
        view.findViewById<RecyclerView>(R.id.vkim_recycler_view).also {
            it.layoutManager = LinearLayoutManager(parent.context)
            it.adapter = adapter
        }
        // The adapter reports row taps to this object, which relays them.
        adapter.setCallback(this)
        view.findViewById<View>(R.id.vkim_close).setOnClickListener { callback?.onCloseClick() }
        actionView.setOnClickListener { if (editing) callback?.onSaveClick() else callback?.onEditClick() }
    }

    fun bind(state: State) {
        editing = state.isEditing
        adapter.setEditable(state.isEditing)
        adapter.update(state.dialog, state.members, state.profilesInfo)
        // The bar button shows only when the chat's settings allow changing its info.
        actionView.visibility = if (state.dialog.chatSettings.canChangeInfo) View.VISIBLE else View.GONE
        actionView.setText(if (state.isEditing) R.string.vkim_chat_settings_save else R.string.vkim_chat_settings_edit)
        // Progress shows only while the first load runs; for example, isRefreshing true with
        // isLoaded true hides it, so later reloads keep the loaded rows with no spinner.
        progressView.visibility = if (state.isRefreshing && !state.isLoaded) View.VISIBLE else View.GONE
    }

    fun showError(e: Throwable) = NotifyIdUtils.showError(e)

    fun updateNotifications(enabled: Boolean, disabledUntil: Long) = adapter.updateNotifications(enabled, disabledUntil)

    fun showLeaveSubmit(dialog: Dialog, profiles: ProfilesInfo, onSubmit: () -> Unit) =
        popups.showLeaveSubmitFor(dialog, profiles.toSimpleInfo(), false, onSubmit)

    fun showClearSubmit(dialog: Dialog, profiles: ProfilesInfo, onSubmit: () -> Unit) =
        popups.showClearSubmit(dialog, profiles.toSimpleInfo(), onSubmit)

    /** The chat's invite link in a popup (with a new one on request). */
    fun showInviteLink(engine: ImEngine, dialogId: Int) {
        val component = ChatMakeLinkComponent(engine, dialogId)
        // The component's view is created with this screen's root as parent, so the root must be a
        // ViewGroup; dismissing the popup destroys the component.
        linkDialog = AlertDialog.Builder(view.context)
            .setTitle(R.string.vkim_chat_settings_invite_link)
            .setView(component.createView(inflater, view as ViewGroup, null, null))
            .setOnDismissListener { component.destroy() }
            .show()
    }

    fun destroy() {
        // Closing the popups here keeps them from outliving this view.
        popups.dismissAll()
        linkDialog?.dismiss()
    }

    override fun onTitleChanged(title: String) { callback?.onTitleChanged(title) }

    override fun onNotificationsClick() { callback?.onNotificationsClick() }

    /**
     * Attachment taps become onSearchClick, and the invite link row becomes onShareClick.
     */
    override fun onAttachesClick() { callback?.onSearchClick() }

    override fun onInviteLinkClick() { callback?.onShareClick() }

    override fun onMembersInviteClick() { callback?.onInviteClick() }

    override fun onMemberClick(member: DialogMember) { callback?.onMemberClick(member) }

    override fun onMemberRemoveClick(member: DialogMember) { callback?.onMemberRemoveClick(member) }

    override fun onLeaveClick() { callback?.onLeaveClick() }

    /**
     * The owner row starts editing just as the bar button does.
     */
    override fun onOwnerClick() { callback?.onEditClick() }
}
