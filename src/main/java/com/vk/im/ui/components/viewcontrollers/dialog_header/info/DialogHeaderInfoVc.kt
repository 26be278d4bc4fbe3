/*
 * Drives the chat header from state pushed in by its owner: dialog info, typing members,
 * connection state, actions and permissions. bindSubtitle recomputes the line under the title
 * after each relevant change. Taps and answers go out through the callback, as does every progress
 * popup's cancel. Confirmations and progress popups live in two helpers, and destroy dismisses
 * both.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import com.vk.im.engine.models.SyncState
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.ui.R
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.DialogActionsUiDelegate
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.popup.DelegateDialogs
import com.vk.im.ui.components.viewcontrollers.popup.DelegatePinnedMsg
import com.vk.im.ui.components.viewcontrollers.popup.PopupScheduler
import com.vk.im.ui.views.avatars.AvatarView

/**
 * The chat's header: avatar, title and under it who is typing (else the connection state, else the dialog's line), and the
 * menu of the dialog's actions; clearing and leaving are asked first. Inflated from the stub it is given.
 */
class DialogHeaderInfoVc(container: ViewGroup, stub: ViewStub?) {

    val view: View
    private val titleView: TextView
    private val subtitleView: TextView
    private val avatarView: AvatarView
    private val menuView: View
    private val popups = DelegateDialogs(container.context, PopupScheduler())
    /**
     * Pinned-message popups are kept apart from the dialog ones; destroy dismisses both.
     */
    private val pinnedPopups = DelegatePinnedMsg(container.context, PopupScheduler())

    var callback: DialogHeaderInfoVcCallback? = null
        private set
    private var info: DialogInfo? = null
    private var composing: List<MsgComposing> = emptyList()
    /**
     * Starts connected, so the connecting text appears only after setSyncState reports
     * DISCONNECTED.
     */
    private var syncState = SyncState.CONNECTED
    private var actions: List<DialogAction> = emptyList()
    /**
     * Leave, return and detach stay out of the menu until the matching permission is set true.
     */
    private var canLeave = false
    private var canReturn = false
    private var canDetachPinned = false

    init {
        // The stub must not be null; it takes the header layout and is replaced by it right away.
        stub!!.layoutResource = R.layout.vkim_dialog_header_info
        view = stub.inflate()
        titleView = view.findViewById(R.id.vkim_title)
        subtitleView = view.findViewById(R.id.vkim_subtitle)
        avatarView = view.findViewById(R.id.vkim_avatar)
        menuView = view.findViewById(R.id.vkim_menu)
        view.findViewById<View>(R.id.vkim_info).setOnClickListener { callback?.onInfoClick() }
        avatarView.setOnClickListener { callback?.onAvatarClick() }
        // The menu is built when tapped, so it reflects the actions and permissions set up to that
        // moment.
        menuView.setOnClickListener { showActions() }
    }

    fun setCallback(callback: DialogHeaderInfoVcCallback?) {
        this.callback = callback
    }

    fun setVisible(visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setActions(actions: List<DialogAction>) {
        this.actions = actions
    }

    fun setActionsDelegate(delegate: DialogActionsUiDelegate?) {}

    fun setDialogPermissions(canLeave: Boolean, canReturn: Boolean) {
        this.canLeave = canLeave
        this.canReturn = canReturn
    }

    /** [pinned]: the pinned message may be detached here; [hasMore]: the menu shows. */
    fun setPinnedMsgPermissions(pinned: Boolean, hasMore: Boolean) {
        canDetachPinned = pinned
        // GONE hides the menu button without leaving space for it.
        menuView.visibility = if (hasMore) View.VISIBLE else View.GONE
    }

    fun setSyncState(syncState: SyncState) {
        this.syncState = syncState
        bindSubtitle()
    }

    fun showDialogInfo(info: DialogInfo) {
        this.info = info
        titleView.text = info.title
        // The avatar is bound from the title's text and avatarId.
        avatarView.bind(info.title.toString(), info.avatarId)
        bindSubtitle()
    }

    fun hideDialogInfo() {
        // With info cleared, bindSubtitle does nothing until showDialogInfo runs again; typing and
        // sync state are kept.
        info = null
        titleView.text = ""
        subtitleView.text = ""
    }

    fun setComposing(composing: List<MsgComposing>) {
        // Copied, so later changes to the caller's list do not alter what is shown.
        this.composing = ArrayList(composing)
        bindSubtitle()
    }

    private fun bindSubtitle() {
        // Without info there are no profiles to name, so the subtitle is left as it is.
        val info = info ?: return
        // Only members found in the dialog's profiles are named. If typing members 1 and 2 are
        // reported but only 1 is known, as Kate, the line names just Kate. With none known, the
        // typing case is skipped.
        val typing = composing.mapNotNull { info.profiles.users.get(it.member.id)?.firstName }
        // Typing takes precedence over the connection state, which takes precedence over
        // info.subtitle.
        subtitleView.text = when {
            typing.isNotEmpty() -> view.context.getString(R.string.vkim_dialog_header_typing, typing.joinToString(", "))
            syncState == SyncState.DISCONNECTED -> view.context.getString(R.string.vkim_dialog_header_connecting)
            else -> info.subtitle
        }
    }

    /** The menu: the actions that the user may take here now. */
    private fun showActions() {
        // For example, actions [CLEAR_HISTORY, LEAVE, PINNED_MSG_DETACH] with canLeave false and
        // canDetachPinned true show [CLEAR_HISTORY, PINNED_MSG_DETACH]; actions not gated here
        // always show.
        val shown = actions.filter {
            when (it) {
                DialogAction.LEAVE, DialogAction.LEAVE_CHANNEL -> canLeave
                DialogAction.RETURN, DialogAction.RETURN_TO_CHANNEL -> canReturn
                DialogAction.PINNED_MSG_DETACH -> canDetachPinned
                else -> true
            }
        }
        popups.showActionsDialog(info?.title, shown, { action ->
            when (action) {
                // Clearing history is confirmed first, and only the confirmation reaches
                // onClearSubmit.
                DialogAction.CLEAR_HISTORY -> popups.showClearSubmit(info?.title ?: "") { callback?.onClearSubmit() }
                // Leaving is also asked first, through showLeaveDialogSubmitDialog, instead of
                // reaching onActionClick.
                DialogAction.LEAVE, DialogAction.LEAVE_CHANNEL -> showLeaveDialogSubmitDialog()
                else -> callback?.onActionClick(action)
            }
        }, null)
    }

    fun showLeaveDialogSubmitDialog() {
        // With no info, the dialog is treated as not a channel and given an empty title.
        popups.showLeaveSubmit(info?.isChannel ?: false, false, info?.title ?: "", DialogHeaderInfoVcShowLeaveDialogSubmitDialogClosure(this))
    }

    fun showPinnedMsgDetachProgress(postpone: Boolean) {
        // Closing this progress calls onPinnedMsgDetachCancel; postpone is passed on to the popup
        // helper.
        pinnedPopups.scheduleDetachProgress({ callback?.onPinnedMsgDetachCancel() }, postpone)
    }

    fun hidePinnedMsgDetachProgress() = pinnedPopups.dismissDetachProgress()

    /**
     * Closing the clear progress calls onClearProgressCancel.
     */
    fun showClearProgress() = popups.showClearProgress(info?.title ?: "") { callback?.onClearProgressCancel() }

    fun hideClearProgress() = popups.dismissClearProgress()

    /**
     * Without a title bar the popup gets an empty title instead of the dialog's; closing it calls
     * onLeaveProgressCancel.
     */
    fun showLeaveProgress(hasTitleBar: Boolean) =
        popups.showLeaveProgress(info?.isChannel ?: false, if (hasTitleBar) info?.title ?: "" else "", { callback?.onLeaveProgressCancel() })

    fun hideLeaveProgress() = popups.dismissLeaveProgress()

    fun showReturnProgress(hasTitleBar: Boolean) =
        popups.showReturnProgress(info?.isChannel ?: false, if (hasTitleBar) info?.title ?: "" else "", DialogHeaderInfoVcShowReturnProgressClosure(this))

    fun hideReturnProgress() = popups.dismissReturnProgress()

    fun showError(e: Throwable) = NotifyIdUtils.showError(e)

    fun onConfigurationChanged(newConfig: Configuration) {}

    fun destroy() {
        // Both helpers are dismissed, so no popup outlives the header.
        popups.dismissAll()
        pinnedPopups.dismissAll()
    }
}
