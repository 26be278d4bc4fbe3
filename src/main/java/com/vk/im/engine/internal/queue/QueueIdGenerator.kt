/*
 * Finds the queue ids of open chat money requests attached to messages, either dialogs' pinned
 * messages or plain messages. The search also goes into nested messages. Each public entry point
 * makes a fresh set and passes it down the private collect helpers, which only add to it. Because
 * ids go into a set, a request reached through several messages or dialogs appears once. Messages
 * that are not WithUserContent and attaches that are not money requests add nothing, and empty
 * input gives an empty set.
 */
package com.vk.im.engine.internal.queue

import android.support.v4.util.ArraySet
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.content.MoneyRequest
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.WithUserContent

object QueueIdGenerator {
    // Only chat money requests that are not completed yet get a queue id
    private fun moneyRequestId(request: MoneyRequest): String? {
        // The id joins owner, request and dialog, so ownerId 5, id 7, dialogId 9 gives
        // "moneyrequest_5_7_9"; any other MoneyRequest subtype yields null and is skipped.
        return (request as? MoneyRequestChat)?.let {
            if (request.isCompleted) {
                null
            } else {
                "moneyrequest_${request.ownerId}_${request.id}_${request.dialogId}"
            }
        }
    }

    private fun collectAttachIds(attach: Attach, set: MutableSet<String>) {
        (attach as? AttachMoneyRequest)?.let { moneyRequestId(it.moneyRequest) }?.also(set::add)
    }

    private fun collectDialogIds(dialog: Dialog, set: MutableSet<String>) {
        // A dialog with no pinned message, or with a pinned message that is not WithUserContent,
        // adds no ids.
        dialog.pinnedMsg?.also {
            (it as? WithUserContent)?.let { collectContentIds(it, set) }
        }
    }

    private fun collectMsgIds(msg: Msg, set: MutableSet<String>) {
        (msg as? WithUserContent)?.let { collectContentIds(it, set) }
    }

    // Walks the attaches and the nested messages of the content
    private fun collectContentIds(content: WithUserContent, set: MutableSet<String>) {
        if (content.hasAttaches) {
            collectAttachesIds(content.attaches, set)
        }
        if (content.hasNestedMsgs) {
            // Nested messages are WithUserContent themselves, so this recursion reaches attaches
            // at any nesting depth.
            collectContentsIds(content.nestedMsgs, set)
        }
    }

    private fun collectDialogsIds(collection: Collection<Dialog>, set: MutableSet<String>) {
        collection.forEach { collectDialogIds(it, set) }
    }

    private fun collectMsgsIds(collection: Collection<Msg>, set: MutableSet<String>) {
        collection.forEach { collectMsgIds(it, set) }
    }

    private fun collectContentsIds(collection: Collection<WithUserContent>, set: MutableSet<String>) {
        collection.forEach { collectContentIds(it, set) }
    }

    private fun collectAttachesIds(collection: Collection<Attach>, set: MutableSet<String>) {
        collection.forEach { collectAttachIds(it, set) }
    }

    fun getDialogQueueIds(dialogs: Collection<Dialog>): Set<String> {
        // A new set is made per call, so results of separate calls never share state.
        val set = ArraySet<String>()
        collectDialogsIds(dialogs, set)
        return set
    }

    fun getMsgQueueIds(msg: Collection<Msg>): Set<String> {
        val set = ArraySet<String>()
        collectMsgsIds(msg, set)
        return set
    }
}
