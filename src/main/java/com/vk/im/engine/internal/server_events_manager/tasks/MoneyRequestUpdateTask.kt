/*
 * Applies a server update of one chat money request to every stored pinned message and message
 * that carries it, matched by requestId and ownerId. loadInfo does all the work: it rewrites the
 * matching attaches, saves them back to storage and keeps the affected dialog ids and message
 * local ids in lateinit fields. applyChanges only merges those fields into the shared Changes, so
 * it must run after loadInfo or the field access throws. checkRequired asks for nothing extra.
 */
package com.vk.im.engine.internal.server_events_manager.tasks

import android.util.SparseIntArray
import com.vk.core.extensions.putAll
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.server_events_manager.Changes
import com.vk.im.engine.internal.server_events_manager.Info
import com.vk.im.engine.internal.server_events_manager.RequiredInfo
import com.vk.im.engine.internal.server_events_manager.ServerEventTask
import com.vk.im.engine.internal.server_events_manager.ServerEventTaskValidator
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.events.MoneyRequestUpdateServerEvent
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.keysToIntCollection

class MoneyRequestUpdateTask(private val event: MoneyRequestUpdateServerEvent) : ServerEventTask {
    /**
     * Both fields are set only in loadInfo and read only in applyChanges.
     */
    private lateinit var changedDialogIds: IntCollection
    private lateinit var changedMsgLocalIds: SparseIntArray

    private fun updateAttach(attach: Attach, member: Member): Attach {
        return (attach as AttachMoneyRequest).let {
            val request = updateChat(it.moneyRequest as MoneyRequestChat, event, member)
            it.copy(moneyRequest = request)
        }
    }

    // The request is completed once the transferred amount reaches the total, unless it is unlimited
    private fun updateChat(chat: MoneyRequestChat, event: MoneyRequestUpdateServerEvent, member: Member): MoneyRequestChat {
        // With a limited request, transferred 100 of total 100 marks it completed, while 50 of 100
        // does not; an unlimited request is never marked completed here. Once the current member
        // has paid, the flag stays true even if this event's paidMembers omits them.
        return chat.copy(
            isCompleted = !chat.isUnlimited && event.transferredAmount.value >= event.totalAmount.value,
            transferredAmount = event.transferredAmount,
            totalAmount = event.totalAmount,
            payersCount = event.payersCount,
            payers = event.payers,
            isPaidByCurrentMember = chat.isPaidByCurrentMember || event.paidMembers.contains(member)
        )
    }

    private fun shouldUpdate(attach: Attach): Boolean {
        // Only chat requests with the event's id and owner match; other attaches and other money
        // request types are left as they are.
        return attach is AttachMoneyRequest && attach.moneyRequest.let {
            it is MoneyRequestChat && it.id == event.requestId && it.ownerId == event.ownerId
        }
    }

    // Rewrites the matching attaches of pinned messages and stores them back; returns the changed dialog ids
    private fun updatePinnedMsg(env: ImEnvironment): IntCollection {
        val dialogsStorage = env.storageManager.dialogs.entries
        return dialogsStorage
            .getPinnedMsgsWithAttach(AttachMoneyRequest::class.java, event.requestId, event.ownerId)
            .also {
                val size = it.size()

                for (i in 0 until size) {
                    val dialogId = it.keyAt(i)
                    val msg = it.valueAt(i) as PinnedMsg
                    // Each pinned message is rewritten in place and then stored again under the
                    // dialog id it was keyed by.
                    msg.replaceAttaches(true, ::shouldUpdate, { updateAttach(it, env.member) })
                    dialogsStorage.putPinnedMsg(dialogId, msg)
                }
            }
            .let { it.keysToIntCollection() }
    }

    // Rewrites the matching attaches of stored messages and saves them; returns their local ids
    private fun updateMsg(env: ImEnvironment): SparseIntArray {
        val msgStorage = env.storageManager.msgs
        return msgStorage
            .getMsgsWithAttach(AttachMoneyRequest::class.java, event.requestId, event.ownerId)
            .also {
                it.forEach {
                    (it as? WithUserContent)?.also {
                        it.replaceAttaches(true, ::shouldUpdate, { updateAttach(it, env.member) })
                    }
                    // Each fetched message is saved, including one that is not WithUserContent and
                    // so had nothing replaced.
                    msgStorage.putMsg(it)
                }
            }
            .let { msgs ->
                SparseIntArray(msgs.size).also { sparseIntArray ->
                    msgs.forEach { sparseIntArray.put(it.localId, it.dialogId) }
                }
            }
    }

    override fun applyChanges(env: ImEnvironment, changes: Changes) {
        // Adds to what Changes already holds instead of replacing it.
        changes.dialogIds.addAll(changedDialogIds)
        changes.msgLocalIds.putAll(changedMsgLocalIds)
    }

    override fun loadInfo(env: ImEnvironment, info: Info) {
        // Pinned messages are updated before plain messages, and each step writes to storage
        // before returning.
        changedDialogIds = updatePinnedMsg(env)
        changedMsgLocalIds = updateMsg(env)
    }

    override fun checkRequired(env: ImEnvironment, required: RequiredInfo) {
        ServerEventTaskValidator.validate(this, env, required)
    }

    companion object
}
