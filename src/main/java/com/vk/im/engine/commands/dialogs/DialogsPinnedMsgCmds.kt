/*
 * Two mirrored commands: each calls the server synchronously, writes the outcome to the cached
 * dialog's pinned message, and emits an update event for the dialog. The server goes first, so a
 * call that throws leaves the cache unchanged.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.internal.api_commands.messages.MessagesPinApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesUnpinApiCmd
import com.vk.im.engine.models.messages.PinnedMsg

/** Pins a stored message of a dialog: on the server, then in the cached dialog. */
class DialogsPinnedMsgAttachCmd(
    private val dialogId: Int,
    private val msgLocalId: Int,
    private val isAwaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Boolean>() {
    override fun onExecute(env: ImEnvironment): Boolean {
        // The message must be in the cache, because the server is given its vk id, which is read
        // from the stored copy.
        val msg = env.storageManager.messages.getByLocalId(msgLocalId) ?: throw IllegalArgumentException("No message $msgLocalId")
        // Refused before any server call; a local message has not been sent yet.
        if (msg.isLocal) throw IllegalStateException("A message not sent yet can't be pinned")
        val pinned = env.apiManager.submitSync(MessagesPinApiCmd(dialogId, msg.vkId))
        // The cached pin is built from the server's answer, not from the local message.
        env.storageManager.dialogs.putPinnedMsg(dialogId, PinnedMsg(pinned))
        env.emitEvent(this, OnDialogUpdateEvent(changerTag, dialogId))
        return true
    }
}

/** Unpins a dialog's pinned message: on the server, then in the cached dialog. */
class DialogsPinnedMsgDetachCmd(
    private val dialogId: Int,
    private val isAwaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Boolean>() {
    override fun onExecute(env: ImEnvironment): Boolean {
        val unpinned = env.apiManager.submitSync(MessagesUnpinApiCmd(dialogId))
        // The cached pin is cleared whatever boolean the server answers, and that answer is what
        // the command returns.
        env.storageManager.dialogs.putPinnedMsg(dialogId, null)
        env.emitEvent(this, OnDialogUpdateEvent(changerTag, dialogId))
        return unpinned
    }
}
