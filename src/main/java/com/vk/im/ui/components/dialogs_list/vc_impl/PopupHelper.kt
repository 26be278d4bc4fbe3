/*
 * Shows a dialog's action menu through DelegateDialogs and turns the picked action into a call on
 * the callback set last. Until setCallback runs, or after it is given null, picks are dropped.
 * Updating the menu closes it and builds it anew from the dialog's current state.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.content.Context
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.viewcontrollers.popup.DelegateDialogs
import com.vk.im.ui.components.viewcontrollers.popup.PopupScheduler

/** The dialogs list's menu of a dialog: its actions, the choice handed to the list's callback. */
class PopupHelper(context: Context) {
    private val delegate = DelegateDialogs(context, PopupScheduler())
    private var callback: DialogsListVcCallback? = null

    fun setCallback(callback: DialogsListVcCallback?) {
        this.callback = callback
    }

    /** The dialog's own actions: notifications on or off. */
    fun showDialogMenu(dialog: Dialog, profiles: ProfilesSimpleInfo) {
        // The offer follows the state at this moment: if notifications are off now, the menu
        // offers NOTIFICATIONS_ON, otherwise NOTIFICATIONS_OFF.
        val mute = if (dialog.isNotificationsDisabled(System.currentTimeMillis())) DialogAction.NOTIFICATIONS_ON else DialogAction.NOTIFICATIONS_OFF
        showDialogMenuWithActions(dialog, profiles, listOf(mute))
    }

    fun showDialogMenuWithActions(dialog: Dialog, profiles: ProfilesSimpleInfo, actions: List<DialogAction>) {
        delegate.showActions(dialog, profiles, actions, { action ->
            when (action) {
                // Turning notifications off reports muted as true and turning them on reports
                // false; any other action only names the dialog to the callback.
                DialogAction.NOTIFICATIONS_OFF -> callback?.onDialogMuteChanged(dialog, true)
                DialogAction.NOTIFICATIONS_ON -> callback?.onDialogMuteChanged(dialog, false)
                else -> callback?.onDialogActionRequested(dialog)
            }
        }, null)
    }

    fun hideDialogMenu(dialog: Dialog, profiles: ProfilesSimpleInfo) = dismiss()

    fun updateDialogMenu(dialog: Dialog, profiles: ProfilesSimpleInfo) {
        dismiss()
        showDialogMenu(dialog, profiles)
    }

    fun dismiss() = delegate.dismissActions()
}
