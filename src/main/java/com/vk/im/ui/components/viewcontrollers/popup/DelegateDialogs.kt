/*
 * Manages the popups a chat screen can show: action menus, avatar option lists, yes/no
 * confirmations, a do-not-disturb period picker and progress spinners. Each popup kind has one
 * nullable slot. Its show method first dismisses whatever that slot holds, then builds the popup
 * through PopupUtils or AlertDialog.Builder, shows it and stores it. The popup's dismiss callback
 * or the matching dismiss method clears the slot again. Every progress popup except the clear one
 * is handed to PopupScheduler under a per-kind token, and its dismiss method passes the same token
 * to scheduler.cancel. The ...For overloads turn a Dialog and its profiles into a title and
 * forward to the plain variants.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.ArrayAdapter
import com.vk.core.dialogs.VKProgressDialog
import com.vk.core.extensions.retainKeys
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.components.common.AvatarAction
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.formatters.DisplayNameFormatter
import ru.dalsaza.lite.dnr.DNRInjector
import java.util.concurrent.TimeUnit

class DelegateDialogs(private val context: Context, private val scheduler: PopupScheduler) {

    /**
     * Built on first use, so an instance that never formats a Dialog title never creates a
     * formatter.
     */
    private val nameFormatter by lazy { DisplayNameFormatter() }

    /**
     * One slot per popup kind. A non-null value is the popup of that kind last shown and not yet
     * dismissed, and each show method relies on it to close an earlier instance before opening a
     * new one.
     */
    private var actionsDialog: AlertDialog? = null
    private var avatarActionsDialog: AlertDialog? = null
    /**
     * Some slots are internal rather than private, so other code in the module can read or reset
     * them.
     */
    internal var avatarRemoveDialog: AlertDialog? = null
    private var avatarProgress: VKProgressDialog? = null
    internal var titleProgress: VKProgressDialog? = null
    internal var dndDialog: AlertDialog? = null
    private var inviteProgress: VKProgressDialog? = null
    private var kickProgress: VKProgressDialog? = null
    internal var leaveDialog: AlertDialog? = null
    internal var leaveProgress: VKProgressDialog? = null
    private var returnProgress: VKProgressDialog? = null
    internal var clearDialog: AlertDialog? = null
    internal var clearProgress: VKProgressDialog? = null

    /**
     * Declared in the companion, so the tokens and label tables are created once and shared by
     * every DelegateDialogs instance.
     */
    private companion object {
        // Tokens identifying delayed popups in the scheduler
        private val avatarToken = Any()
        /**
         * Each token is a distinct Any compared by identity, so the schedule and cancel calls for
         * one popup kind can match each other without a name or id.
         */
        private val titleToken = Any()
        private val inviteToken = Any()
        private val kickToken = Any()
        private val leaveToken = Any()
        private val returnToken = Any()

        /**
         * Menu label for each DialogAction. The insertion order of this map fixes the item order
         * in showActionsDialog, whatever order the caller passes.
         */
        private val dialogActionInfo: LinkedHashMap<DialogAction, Int> = DNRInjector.injectToHashMap(linkedMapOf(
                DialogAction.CREATE_SHORTCUT to R.string.vkim_dialogs_list_option_create_shortcut,
                DialogAction.NOTIFICATIONS_ON to R.string.vkim_dialogs_list_option_notifications_on,
                DialogAction.NOTIFICATIONS_OFF to R.string.vkim_dialogs_list_option_notifications_off,
                DialogAction.MSGS_RECEIVE_ENABLED_ON to R.string.vkim_dialogs_list_option_msg_receive_enable,
                DialogAction.MSGS_RECEIVE_ENABLED_OFF to R.string.vkim_dialogs_list_option_msg_receive_disable,
                DialogAction.CLEAR_HISTORY to R.string.vkim_dialogs_list_option_clear,
                DialogAction.CLEAR_HISTORY_AND_LEAVE to R.string.vkim_dialogs_list_option_clear_and_leave,
                DialogAction.RETURN to R.string.vkim_dialogs_list_option_return,
                DialogAction.RETURN_TO_CHANNEL to R.string.vkim_msg_header_menu_return_to_channel,
                DialogAction.LEAVE_CHANNEL to R.string.vkim_msg_header_menu_leave_channel,
                DialogAction.LEAVE to R.string.vkim_msg_header_menu_leave_chat
        ))

        /**
         * Avatar options in display order. showAvatarActions filters a copy, so when present,
         * gallery comes before camera and camera comes before remove.
         */
        private val avatarActionInfo = linkedMapOf(
                AvatarAction.CHANGE_BY_GALLERY to AvatarActionEntry(R.string.vkim_take_photo_from_gallery),
                AvatarAction.CHANGE_BY_CAMERA to AvatarActionEntry(R.string.vkim_take_photo_from_camera),
                AvatarAction.REMOVE to AvatarActionEntry(R.string.vkim_chat_settings_avatar_remove)
        )
    }

    /**
     * Shared by every ...For overload, so all popups about one Dialog carry the same formatted
     * name as their title.
     */
    private fun formatTitle(dialog: Dialog, info: ProfilesSimpleInfo): CharSequence {
        return nameFormatter.format(dialog, info)
    }

    /**
     * Runs when the scheduler executes the Runnable built in showAvatarActionProgress. The
     * onDismiss lambda clears the slot, so closing the spinner from the UI leaves nothing for
     * dismissAvatarProgress to close later.
     */
    private fun showAvatarActionProgressImpl(textRes: Int, onCancel: (() -> Unit)?) {
        val progress = PopupUtils.progressDialog(context, message = textRes,
                onCancel = onCancel,
                onDismiss = { avatarProgress = null })
        progress.show()
        this.avatarProgress = progress
    }

    /**
     * Reached only through the scheduled lambda in showLeaveProgress. isChannel selects between
     * the channel and chat wording, and the title is passed through unchanged.
     */
    private fun showLeaveProgressImpl(isChannel: Boolean, titleText: CharSequence, onCancel: (() -> Unit)?) {
        val messageRes = if (isChannel) {
            R.string.vkim_msg_header_leave_channel_progress_desc
        } else {
            R.string.vkim_msg_header_leave_chat_progress_desc
        }
        val progress = PopupUtils.progressDialog(context, title = titleText, message = messageRes,
                onCancel = DelegateDialogsShowLeaveProgressImplClosure(onCancel),
                onDismiss = DelegateDialogsShowLeaveProgressImplClosure2(this))
        progress.show()
        this.leaveProgress = progress
    }

    /**
     * Shown right away rather than through the scheduler. Calling dismissClearDialog first keeps
     * at most one clear confirmation open.
     */
    fun showClearSubmit(titleText: CharSequence = "", onSubmit: (() -> Unit)? = null) {
        dismissClearDialog()
        val dialog = PopupUtils.alertDialog(
                context,
                title = titleText,
                submitTextRes = R.string.vkim_yes,
                cancelTextRes = R.string.vkim_no,
                message = R.string.vkim_msg_header_clear_submit_desc,
                onSubmit = DelegateDialogsShowClearSubmitClosure(onSubmit),
                onDismiss = DelegateDialogsShowClearSubmitClosure2(this)
        )
        dialog.show()
        clearDialog = dialog
    }

    /**
     * Scheduled body of showTitleChangeProgress. The caller's cancel callback is passed to the
     * spinner as it is.
     */
    private fun showTitleChangeProgressImpl(onCancel: (() -> Unit)?) {
        val progress = PopupUtils.progressDialog(context,
                message = R.string.vkim_popup_title_change_progress_desc,
                onCancel = onCancel,
                onDismiss = DelegateDialogsShowTitleChangeProgressImplClosure(this))
        progress.show()
        titleProgress = progress
    }

    /**
     * Scheduled body of showReturnProgress. It picks the channel or chat message in the same way
     * as the leave progress.
     */
    internal fun showReturnProgressImpl(isChannel: Boolean, titleText: CharSequence, onCancel: (() -> Unit)?) {
        val messageRes = if (isChannel) {
            R.string.vkim_msg_header_return_to_channel_progress_desc
        } else {
            R.string.vkim_msg_header_return_to_chat_progress_desc
        }
        val progress = PopupUtils.progressDialog(context,
                title = titleText,
                message = messageRes,
                onCancel = DelegateDialogsShowReturnProgressImplClosure(onCancel),
                onDismiss = { returnProgress = null })
        progress.show()
        returnProgress = progress
    }

    /**
     * Scheduled body of showInviteProgress. The slot is filled only after show(), and the
     * onDismiss lambda empties it again.
     */
    internal fun showInviteProgressImpl(onCancel: (() -> Unit)?) {
        val progress = PopupUtils.progressDialog(context, message = R.string.vkim_popup_invite_to_chat_progress_desc,
                onCancel = DelegateDialogsShowInviteProgressImplClosure(onCancel),
                onDismiss = { inviteProgress = null }
        )
        progress.show()
        this.inviteProgress = progress
    }

    /**
     * Scheduled body of showKickProgress, mirroring the invite spinner with the kick message.
     */
    internal fun showKickProgressImpl(onCancel: (() -> Unit)?) {
        val progress = PopupUtils.progressDialog(context, message = R.string.vkim_popup_kick_from_chat_progress_desc,
                onCancel = DelegateDialogsShowKickProgressImplClosure(onCancel),
                onDismiss = { kickProgress = null}
        )
        progress.show()
        this.kickProgress = progress
    }

    /**
     * If no menu is open, only the null assignment has any effect.
     */
    fun dismissActions() {
        actionsDialog?.dismiss()
        actionsDialog = null
    }

    /**
     * Formats the title from the dialog and profiles, then delegates every other step to
     * showActionsDialog.
     */
    fun showActions(dialog: Dialog,
                    profiles: ProfilesSimpleInfo,
                    actions: List<DialogAction>,
                    onAction: ((action: DialogAction) -> Unit)?,
                    onCancel: (() -> Unit)?) {
        val titleText = formatTitle(dialog, profiles)
        showActionsDialog(titleText, actions, onAction, onCancel)
    }

    fun showClearSubmit(dialog: Dialog, profiles: ProfilesSimpleInfo, onSubmit: (() -> Unit)?) {
        val titleText = formatTitle(dialog, profiles)
        showClearSubmit(titleText, onSubmit)
    }

    /**
     * The channel flag comes from dialog.isChannel(), so the caller does not choose the wording.
     */
    fun showLeaveProgressFor(dialog: Dialog,
                             profiles: ProfilesSimpleInfo,
                             onCancel: (() -> Unit)?,
                             cancelable: Boolean) {
        val titleText = formatTitle(dialog, profiles)
        showLeaveProgress(dialog.isChannel(), titleText, onCancel, cancelable)
    }

    fun showLeaveSubmitFor(dialog: Dialog,
                           profiles: ProfilesSimpleInfo,
                           isClear: Boolean,
                           onSubmit: (() -> Unit)?) {
        val titleText = formatTitle(dialog, profiles)
        showLeaveSubmit(dialog.isChannel(), isClear, titleText, onSubmit)
    }

    /**
     * dismissAvatarProgress runs first, so a spinner from an earlier avatar action is closed and
     * its pending schedule is cancelled before a new one is queued.
     */
    fun showAvatarActionProgress(action: AvatarAction, onCancel: (() -> Unit)?, cancelable: Boolean) {
        dismissAvatarProgress()
        // Only REMOVE gets the removal text; every other AvatarAction uses the change text.
        val textRes = if (action == AvatarAction.REMOVE) {
            R.string.vkim_popup_avatar_remove_progress_desc
        } else {
            R.string.vkim_popup_avatar_change_progress_desc
        }
        scheduler.schedule(Runnable { showAvatarActionProgressImpl(textRes, onCancel) }, avatarToken, cancelable)
    }

    /**
     * Builds the menu directly with AlertDialog.Builder, unlike the other popups, so it can use
     * its own item layout and dialog style.
     */
    fun showActionsDialog(title: CharSequence?,
                          actions: List<DialogAction>,
                          onAction: ((action: DialogAction) -> Unit)?,
                          onCancel: (() -> Unit)?) {
        // The previous menu is closed before the empty check, so calling this with an empty list
        // still removes any menu that is open.
        dismissActions()
        if (actions.isEmpty()) {
            return
        }
        // Starting from the map keys and keeping only the requested ones puts the items in map
        // order and drops duplicates. For example, the actions [LEAVE, CLEAR_HISTORY, LEAVE]
        // become [CLEAR_HISTORY, LEAVE].
        val actionsList = dialogActionInfo.keys.toMutableList()
        actionsList.retainAll(actions)
        // menuTitle is built from actionsList in the same order, so row index i of the adapter
        // names actionsList[i].
        val menuTitle = actionsList.map { action ->
            val actionStringResId = dialogActionInfo[action]
                    ?: throw IllegalArgumentException("Unknown action: $action")
            context.getString(actionStringResId)
        }
        val menuAdapter = ArrayAdapter(context, R.layout.vkim_alert_item_simple, menuTitle)
        // The click listener maps the selected row index back to actionsList. Cancelling calls
        // onCancel through CancelListener, and any dismissal empties the slot.
        val dialog = AlertDialog.Builder(context, R.style.VkIm_Dialog_Submit)
                .setTitle(title)
                .setAdapter(menuAdapter) { _, select -> onAction?.invoke(actionsList[select]) }
                .setOnCancelListener(CancelListener(onCancel))
                .setOnDismissListener { this.actionsDialog = null }
                .setCancelable(true)
                .create()
        // Together with setCancelable(true), a tap outside the menu or the back key closes it and
        // triggers the cancel listener.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        this.actionsDialog = dialog
    }

    /**
     * As with the action menu, an empty list still closes the previous avatar menu before
     * returning.
     */
    fun showAvatarActions(actions: List<AvatarAction>, onSelect: ((action: AvatarAction) -> Unit)?) {
        dismissAvatarActions()
        if (actions.isEmpty()) {
            return
        }
        // Copies the companion map, so filtering it with retainKeys leaves the shared table
        // untouched for later calls.
        val actionsMap = LinkedHashMap(avatarActionInfo)
        actionsMap.retainKeys(actions)
        // Keys and labels are read from the same LinkedHashMap, so their positions line up and
        // index i of labels names actionsList[i].
        val actionsList = actionsMap.keys.toList()
        val labels = actionsMap.values.map { context.getString(it.titleRes) }
        val dialog = PopupUtils.alertDialog(context,
                labels = labels,
                onSelect = DelegateDialogsShowAvatarActionsClosure(actionsList, onSelect),
                onDismiss = { avatarActionsDialog = null })
        dialog.show()
        this.avatarActionsDialog = dialog
    }

    /**
     * Offers fixed mute durations in milliseconds. The chosen value goes to onSelect through the
     * closure built with the actions list.
     */
    fun showDndPeriodSelection(onSelect: ((period: Long) -> Unit)?, onCancel: (() -> Unit)?) {
        dismissDnd()

        // The values are 3,600,000 for one hour, 28,800,000 for eight hours, 86,400,000 for one
        // day and 604,800,000 for one week. -1 is paired with the forever label.
        val actions = listOf(
                DndPeriodItem(TimeUnit.HOURS.toMillis(1), R.string.vkim_popup_dialog_dnd_period_1hour),
                DndPeriodItem(TimeUnit.HOURS.toMillis(8), R.string.vkim_popup_dialog_dnd_period_8hour),
                DndPeriodItem(TimeUnit.DAYS.toMillis(1), R.string.vkim_popup_dialog_dnd_period_1day),
                DndPeriodItem(TimeUnit.DAYS.toMillis(7), R.string.vkim_popup_dialog_dnd_period_1week),
                DndPeriodItem(-1L, R.string.vkim_popup_dialog_dnd_period_forever)
        )

        // Labels follow the list order, so the label at row i describes actions[i].
        val labels = actions.map { context.getString(it.res) }
        val dialog = PopupUtils.alertDialog(context,
                titleRes = R.string.vkim_popup_dialog_dnd_period_title,
                labels = labels,
                onSelect = DelegateDialogsShowDndPeriodSelectionClosure(onSelect, actions),
                onCancel = onCancel,
                onDismiss = DelegateDialogsShowDndPeriodSelectionClosure2(this))
        dialog.show()

        // The slot is set after show(), the same order every other show method uses.
        dndDialog = dialog
    }

    /**
     * Passes the caller's onSubmit straight to the dialog without wrapping it, unlike the leave
     * and clear confirmations.
     */
    fun showAvatarRemoveSubmit(onSubmit: (() -> Unit)?) {
        dismissAvatarRemove()
        val dialog = PopupUtils.alertDialog(
                context,
                titleRes = R.string.vkim_confirm,
                submitTextRes = R.string.vkim_popup_avatar_remove_submit_yes,
                cancelTextRes = R.string.vkim_no,
                message = R.string.vkim_popup_avatar_remove_submit_desc,
                onSubmit = onSubmit,
                onDismiss = DelegateDialogsShowAvatarRemoveSubmitClosure(this)
        )
        dialog.show()
        avatarRemoveDialog = dialog
    }

    /**
     * Defaults to non-cancelable with no cancel callback. The previous spinner and its pending
     * schedule are cleared first.
     */
    fun showTitleChangeProgress(onCancelListener: (() -> Unit)? = null, cancelable: Boolean = false) {
        dismissTitleProgress()
        scheduler.schedule({ showTitleChangeProgressImpl(onCancelListener) }, titleToken, cancelable)
    }

    /**
     * Same pattern as the title spinner, but under leaveToken and with a title and channel flag.
     */
    fun showLeaveProgress(isChannel: Boolean, titleText: CharSequence = "", onCancelListener: (() -> Unit)? = null, cancelable: Boolean = false) {
        dismissLeaveProgress()
        scheduler.schedule({ showLeaveProgressImpl(isChannel, titleText, onCancelListener) }, leaveToken, cancelable)
    }

    fun showLeaveSubmit(isChannel: Boolean, isClear: Boolean, titleText: CharSequence = "", onSubmit: (() -> Unit)? = null) {
        dismissLeaveDialog()

        // The checks run in order, so the channel message wins over the clear flag. isChannel =
        // true with isClear = true still shows the leave-channel text, and isClear matters only
        // for non-channel chats.
        val messageRes = when {
            isChannel -> R.string.vkim_msg_header_leave_channel_submit_desc
            isClear -> R.string.vkim_dialogs_list_clear_and_leave_submit_desc
            else -> R.string.vkim_msg_header_leave_chat_submit_desc
        }

        val dialog = PopupUtils.alertDialog(context,
                title = titleText,
                submitTextRes = R.string.vkim_yes,
                cancelTextRes = R.string.vkim_no,
                message = messageRes,
                onSubmit = DelegateDialogsShowLeaveSubmitClosure(onSubmit),
                onDismiss = DelegateDialogsShowLeaveSubmitClosure2(this)
        )
        dialog.show()
        leaveDialog = dialog
    }

    /**
     * Closes the avatar option menu if one is open and empties its slot.
     */
    fun dismissAvatarActions() {
        avatarActionsDialog?.dismiss()
        avatarActionsDialog = null
    }

    /**
     * Clear progress has no cancelable flag because showClearProgress does not go through the
     * scheduler.
     */
    fun showClearProgressFor(dialog: Dialog,
                             profiles: ProfilesSimpleInfo,
                             onCancel: (() -> Unit)?) {
        val titleText = formatTitle(dialog, profiles)
        showClearProgress(titleText, onCancel)
    }

    fun showReturnProgressFor(dialog: Dialog,
                              profiles: ProfilesSimpleInfo,
                              onCancel: (() -> Unit)?,
                              cancelable: Boolean) {
        val titleText = formatTitle(dialog, profiles)
        showReturnProgress(dialog.isChannel(), titleText, onCancel, cancelable)
    }

    /**
     * Unlike the other spinners, this one is shown immediately. dismissClearProgress therefore has
     * no token to cancel.
     */
    fun showClearProgress(titleText: CharSequence = "", onCancel: (() -> Unit)? = null) {
        dismissClearProgress()
        val progress = PopupUtils.progressDialog(context, title = titleText,
                message = R.string.vkim_msg_header_clear_progress_desc,
                onCancel = onCancel,
                onDismiss = DelegateDialogsShowClearProgressClosure(this))
        progress.show()
        clearProgress = progress
    }

    /**
     * The previous invite spinner is cleared before a new one is queued under inviteToken.
     */
    fun showInviteProgress(onCancel: (() -> Unit)?, cancelable: Boolean) {
        dismissInviteProgress()
        scheduler.schedule(DelegateDialogsShowInviteProgressClosure(this, onCancel), inviteToken, cancelable)
    }

    /**
     * Queues the return spinner under returnToken after clearing any earlier one. The closure
     * carries the channel flag and title to showReturnProgressImpl.
     */
    fun showReturnProgress(isChannel: Boolean, titleText: CharSequence = "", onCancel: (() -> Unit)? = null, cancelable: Boolean = false) {
        dismissReturnProgress()
        scheduler.schedule(DelegateDialogsShowReturnProgressClosure(this, isChannel, titleText, onCancel), returnToken, cancelable)
    }

    fun dismissAvatarRemove() {
        avatarRemoveDialog?.dismiss()
        avatarRemoveDialog = null
    }

    /**
     * Same flow as showInviteProgress, using kickToken and the kick spinner.
     */
    fun showKickProgress(onCancel: (() -> Unit)?, cancelable: Boolean) {
        dismissKickProgress()
        scheduler.schedule(DelegateDialogsShowKickProgressClosure(this, onCancel), kickToken, cancelable)
    }

    /**
     * The token is cancelled before the visible spinner is closed, which covers both the case
     * where the spinner is still queued and the case where it is already on screen.
     */
    fun dismissAvatarProgress() {
        scheduler.cancel(avatarToken)
        avatarProgress?.dismiss()
        avatarProgress = null
    }

    fun dismissTitleProgress() {
        scheduler.cancel(titleToken)
        titleProgress?.dismiss()
        titleProgress = null
    }

    /**
     * The picker's dismiss callback may also reset dndDialog; resetting it here as well leaves the
     * slot empty either way.
     */
    fun dismissDnd() {
        dndDialog?.dismiss()
        dndDialog = null
    }

    fun dismissInviteProgress() {
        scheduler.cancel(inviteToken)
        inviteProgress?.dismiss()
        inviteProgress = null
    }

    fun dismissKickProgress() {
        scheduler.cancel(kickToken)
        kickProgress?.dismiss()
        kickProgress = null
    }

    /**
     * Closes only the leave confirmation. The leave spinner is handled separately by
     * dismissLeaveProgress.
     */
    fun dismissLeaveDialog() {
        leaveDialog?.dismiss()
        leaveDialog = null
    }

    fun dismissLeaveProgress() {
        scheduler.cancel(leaveToken)
        leaveProgress?.dismiss()
        leaveProgress = null
    }

    fun dismissReturnProgress() {
        scheduler.cancel(returnToken)
        returnProgress?.dismiss()
        returnProgress = null
    }

    fun dismissClearDialog() {
        clearDialog?.dismiss()
        clearDialog = null
    }

    /**
     * No scheduler call here, because clear progress is never scheduled.
     */
    fun dismissClearProgress() {
        clearProgress?.dismiss()
        clearProgress = null
    }

    /**
     * Calls the dismiss method for each of the thirteen slots, so every popup is closed and every
     * scheduled spinner token is cancelled. Each call does nothing when its slot is already empty.
     */
    fun dismissAll() {
        dismissActions()
        dismissAvatarActions()
        dismissAvatarRemove()
        dismissAvatarProgress()
        dismissTitleProgress()
        dismissDnd()
        dismissInviteProgress()
        dismissKickProgress()
        dismissLeaveDialog()
        dismissLeaveProgress()
        dismissReturnProgress()
        dismissClearDialog()
        dismissClearProgress()
    }
}
