/*
 * Pairs messages from the server with messages already stored, so that a known message goes
 * through matchWithLocal and a new one gets a fresh local id. matchList gathers ids into
 * per-thread reusable sets and looks up stored messages in two batched queries, first by vkId and
 * then by randomId.
 */
package com.vk.im.engine.internal.match

import com.vk.core.extensions.notContains
import com.vk.core.util.getValue
import com.vk.core.util.threadLocal
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Matches new Msgs from Api with local Msgs from cache with equals fields [Msg.vkId] and [Msg.randomId]
 */
object MsgMatcher {

    /**
     * Every sync state except DONE; only stored messages in one of these states can be matched by
     * randomId.
     */
    private val unsyncedStates: List<MsgSyncState> = MsgSyncState.values().filter { it != MsgSyncState.DONE }
    /**
     * Each thread gets its own set, and matchList clears it before refilling it on every call.
     */
    private val vkIdsToRequest: IntCollection by threadLocal { IntArraySet(1320) }
    private val randomIdsToRequest: IntCollection by threadLocal { IntArraySet(1320) }

    /**
     * Gives an unmatched message a new local id; for a user message, its attachments and nested
     * messages are matched too.
     */
    fun matchMsg(env: ImEnvironment, msg: Msg): Msg {
        msg.localId = env.localIdGenerator.generate()

        if (msg is MsgFromUser) {
            CommonSyncLogic.matchAttaches(env, msg.attachList)
            CommonSyncLogic.matchNestedMsgs(env, msg.nestedList)
        }

        return msg
    }

    fun matchWithLocal(env: ImEnvironment, msgRemote: Msg, msgLocal: Msg): Msg {
        CommonSyncLogic.matchLocalId(env, msgRemote, msgLocal)
        return msgRemote
    }

    fun matchList(env: ImEnvironment, msgList: List<Msg>): List<Msg> {
        val storage = env.storageManager.msgStorageManager

        // Search msgs with equals vkIds
        vkIdsToRequest.clear()
        for (msg in msgList) {
            msg.vkId.takeIf { it > 0 }?.let {
                vkIdsToRequest.add(it)
            }
        }
        val localMsgMap = storage.getByVkIds(vkIdsToRequest)

        // Search msgs with equals randomIds
        randomIdsToRequest.clear()
        for (msg in msgList) {
            // A randomId is queried only when the vkId found no local match. Example: a remote
            // message with vkId 0 and randomId 55 skips the first query, but can still match a
            // stored non-DONE message with randomId 55.
            if (msg.randomId != 0 && localMsgMap.notContains(msg.vkId)) {
                randomIdsToRequest.add(msg.randomId)
            }
        }
        val localMsgMapByRandomId = storage.getByRandomIds(randomIdsToRequest, unsyncedStates)

        val finalList = ArrayList<Msg>(msgList.size)
        for (msgRemote in msgList) {
            // A vkId match wins over a randomId match; the result keeps the input order and size.
            val msgLocal = localMsgMap[msgRemote.vkId] ?: localMsgMapByRandomId[msgRemote.randomId]
            val finalMsg = when {
                msgLocal == null -> matchMsg(env, msgRemote)
                else -> matchWithLocal(env, msgRemote, msgLocal)
            }
            finalList.add(finalMsg)
        }
        return finalList
    }
}
