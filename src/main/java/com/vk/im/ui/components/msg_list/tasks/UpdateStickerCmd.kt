/*
 * Works on the stored copy of the message, fetched by local id, not on the one passed in. If that
 * message is gone or is not from a user, nothing is changed and no event is sent.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/** A newer form of a sticker (e.g. its images) into the message that shows it, in the cache. */
class UpdateStickerCmd(private val msg: Msg, private val sticker: Sticker, private val changerTag: Any?) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        val storage = env.storageManager.messages
        val stored = storage.getByLocalId(msg.localId) as? MsgFromUser ?: return
        // Every sticker attach with the same sticker id is replaced, so a message that holds the
        // sticker twice gets both updated.
        stored.attachList.filterIsInstance<AttachSticker>().filter { it.sticker.id == sticker.id }.forEach { it.sticker = sticker }
        storage.putMsg(stored)
        env.emitEvent(this, OnMsgUpdateEvent(changerTag, stored.dialogId, listOf(stored.localId)))
    }
}
