package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.match.CommonSyncLogic
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.collection.IntArraySet

/** Makes server messages ready to store: matched with the cache's own, weighed by vk id, synced. */
object MsgPrepareUtils {

    /** The weight of a message that the server knows: its vk id, with room below for local ones. */
    @JvmStatic
    fun weightOf(vkId: Int): Long = vkId.toLong() shl 10

    fun prepare(env: ImEnvironment, msgs: List<Msg>, endHistoryId: Int): List<Msg> =
        match(env, msgs).onEach {
            it.weight = weightOf(it.vkId)
            it.syncState = MsgSyncState.DONE
        }

    /** Each server message takes the local id of the stored one with its vk id, or else of an unsent one with its random id. */
    private fun match(env: ImEnvironment, msgs: List<Msg>): List<Msg> {
        val storage = env.storageManager.messages
        return msgs.onEach { remote ->
            val local = storage.getByVkId(remote.vkId)
                ?: remote.randomId.takeIf { it != 0 }?.let { storage.getByRandomIds(IntArraySet().apply { add(it) }, UNSYNCED).get(it) }
            if (local != null) CommonSyncLogic.matchLocalId(env, remote, local) else {
                remote.localId = env.localIdGenerator.generate()
                (remote as? WithUserContent)?.let {
                    CommonSyncLogic.matchAttaches(env, it.attachList)
                    CommonSyncLogic.matchNestedMsgs(env, it.nestedList)
                }
            }
        }
    }

    private val UNSYNCED = MsgSyncState.values().filter { it != MsgSyncState.DONE }
}

/** Orders of the engine's models. */
object Comparisons {
    class MsgComparator : Comparator<Msg> {
        override fun compare(a: Msg, b: Msg): Int =
            if (a.vkId != b.vkId) a.vkId.compareTo(b.vkId) else a.weight.compareTo(b.weight)
    }
}
