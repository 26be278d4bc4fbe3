/*
 * The chat screen drives the composer through this contract. It hands over its callback, root view
 * and saved state in attach, then feeds in the dialog, typing users, reply and edit requests, and
 * forwards lifecycle, back-press, activity-result and save/restore calls.
 */
package com.vk.im.ui.components.viewcontrollers.msg_send

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/** A chat's composer, as the chat screen drives it. */
interface IMsgSendVc {
    /**
     * bundle may be null, as on a first start with no saved state.
     */
    fun attach(aCallback: MsgSendVcCallback, aRootView: View, bundle: Bundle?)
    fun applyArguments(vc_remote: Int, arguments: Bundle?)
    fun setDialog(newDialog: Dialog)
    fun setTypingUsers(userIds: Set<Int>)
    fun setTypingUserId(typingUserId: Int)
    fun onMessageReplyRequested(msg: Msg?)
    fun startMsgEdit(msg: MsgFromUser)
    fun cancelEdit()
    fun clearInput()
    fun showStickers(position: Int)
    fun hidePopups()
    fun hideBotKeyboard()
    fun isDraftRestoring(): Boolean
    fun onShow()
    fun onPause()
    fun onBackPressed(): Boolean
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)
    fun saveState(outState: Bundle)
    fun restoreState(savedInstanceState: Bundle?)
    fun onDestroy()
}
