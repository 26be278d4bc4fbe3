/*
 * Readies server messages for storage. Each gets its local id from MsgMatcher, a weight from its
 * vk id and the DONE sync state. A comparator orders messages by vk id, then by weight.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.match.MsgMatcher
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgSyncState

/** Makes server messages ready to store: matched with the cache's own, weighed by vk id, synced. */
object MsgPrepareUtils {

    /** The weight of a message that the server knows: its vk id, with room below for local ones. */
    @JvmStatic
    fun weightOf(vkId: Int): Long = vkId.toLong() shl 10

    /**
     * Matching runs first, so local ids are in place before the weight and state are set on the
     * same objects, which are returned.
     */
    fun prepare(env: ImEnvironment, msgs: List<Msg>, endHistoryId: Int): List<Msg> =
        MsgMatcher.matchList(env, msgs).onEach {
            // For example, vk id 3 weighs 3072 and vk id 4 weighs 4096, leaving the 1023 weights
            // between them free.
            it.weight = weightOf(it.vkId)
            it.syncState = MsgSyncState.DONE
        }
}

/** Orders of the engine's models. */
object Comparisons {
    class MsgComparator : Comparator<Msg> {
        override fun compare(a: Msg, b: Msg): Int =
            if (a.vkId != b.vkId) a.vkId.compareTo(b.vkId) else a.weight.compareTo(b.weight)
    }
}
