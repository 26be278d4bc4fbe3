/*
 * Implemented by the header's owner. onClearSubmit comes only after its confirmation, and each
 * cancel means a progress popup was closed before its request ended.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import com.vk.im.ui.components.common.DialogAction

/** The header's taps: its title and avatar, a menu action, the answers to its questions and the cancel of its progress. */
interface DialogHeaderInfoVcCallback {
    fun onInfoClick()
    fun onAvatarClick()
    fun onActionClick(action: DialogAction)
    fun onClearSubmit()
    fun onLeaveDialogSubmit()
    fun onLeaveProgressCancel()
    fun onReturnProgressCancel()
    fun onClearProgressCancel()
    fun onPinnedMsgDetachCancel()
}
