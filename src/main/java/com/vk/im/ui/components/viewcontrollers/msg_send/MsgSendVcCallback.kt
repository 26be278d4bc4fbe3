/*
 * The composer reports everything the user does to the chat screen through this one callback:
 * sends and edits, deletes, typing, edit start and cancel, sent attaches, a voice message recorded
 * or dropped, bot keyboard and menu taps. It also asks the screen for the fragments it works with.
 */
package com.vk.im.ui.components.viewcontrollers.msg_send

import android.support.v4.app.Fragment
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet

/** What a chat's composer asks of the chat screen: it sends, edits and deletes, and hears of typing and edits. */
interface MsgSendVcCallback {
    /** Sends a message (or, with [msgId] of a message, edits it). */
    fun sendMessage(
        text: String = "",
        attaches: List<Attach> = emptyList(),
        replyMsgId: Int? = null,
        fwdMsgIds: IntSet = IntArraySet(),
        msgId: Int = 0,
        payload: String = "",
        source: MsgSendSource = MsgSendSource.KEYBOARD
    )

    /**
     * msg may be null.
     */
    fun deleteMsg(msg: MsgFromUser?, onDeleted: () -> Unit)
    fun onTyping()
    fun onEditStarted(msg: MsgFromUser)
    fun onEditCancelled()
    fun onAttachSent(attach: Attach?)
    fun onAudioMsgChanged(hasAudioMsg: Boolean)
    fun onBotKeyboardClick(dialogId: Int, isOpening: Boolean)
    fun onMenuClick()
    fun onJoinClick()
    fun onNotificationsClick()
    fun getFragment(): Fragment
    fun getResultFragment(): Fragment
}
