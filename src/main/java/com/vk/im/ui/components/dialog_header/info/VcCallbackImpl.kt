/*
 * Turns the header view's callbacks into calls on DialogHeaderInfoComponent: taps, menu actions,
 * confirmed submits, and cancels of running operations.
 */
package com.vk.im.ui.components.dialog_header.info

import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.DialogHeaderInfoVcCallback

/** The header's taps to its component. */
internal class VcCallbackImpl(private val component: DialogHeaderInfoComponent) : DialogHeaderInfoVcCallback {
    override fun onInfoClick() = component.onDialogInfoClick()

    override fun onAvatarClick() = component.onProfileClick()

    /**
     * Only the toggles, return and detach act straight from the menu. Clearing and leaving start
     * from the submit callbacks below, so CLEAR_HISTORY, LEAVE and LEAVE_CHANNEL fall to the else
     * branch here.
     */
    override fun onActionClick(action: DialogAction) {
        when (action) {
            DialogAction.NOTIFICATIONS_ON -> component.setNotificationsEnabled(true)
            DialogAction.NOTIFICATIONS_OFF -> component.setNotificationsEnabled(false)
            DialogAction.MSGS_RECEIVE_ENABLED_ON -> component.setMsgReceiveEnabled(true)
            DialogAction.MSGS_RECEIVE_ENABLED_OFF -> component.setMsgReceiveEnabled(false)
            DialogAction.RETURN, DialogAction.RETURN_TO_CHANNEL -> component.returnToDialog()
            DialogAction.PINNED_MSG_DETACH -> component.startPinnedMsgDetach()
            else -> Unit
        }
    }

    override fun onClearSubmit() = component.startClearDialog()

    override fun onLeaveDialogSubmit() = component.leaveDialog()

    /**
     * These cancel callbacks each stop one kind of operation that is already running.
     */
    override fun onLeaveProgressCancel() = component.cancelLeave()

    override fun onReturnProgressCancel() = component.cancelReturn()

    override fun onClearProgressCancel() = component.cancelClear()

    override fun onPinnedMsgDetachCancel() = component.cancelPinnedDetach()
}
