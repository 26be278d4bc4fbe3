/*
 * Fetches message history pages from the server and stores them. fetch turns request args into a
 * server anchor: the vk id modes use the given msgVkId. The weight modes resolve a local weight
 * with findNearestVkId, first through the cached vk id at that weight and otherwise by paging
 * through nearby history entries with findNearestEntry. fetchByDirection and fetchAround then make
 * one synchronous history API call and wrap the response in Result. saveResult writes that Result
 * inside a single storage transaction.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd
import com.vk.im.engine.internal.storage.models.MsgHistoryEntryStorageModel
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg

object MsgHistoryGetCmdRefreshHelper {

    private fun findCachedVkId(env: ImEnvironment, dialogId: Int, weight: Weight): Int? {
        // Nullable lookup; the caller maps null to 0.
        return env.storageManager.msgStorageManager.findVkIdByWeight(dialogId, weight)
    }

    /**
     * Returns a vk id to load history from [weight] in [direction].
     */
    private fun findNearestVkId(env: ImEnvironment, dialogId: Int, weight: Weight, direction: Direction): Int {
        // 1st try: cached vk id for the weight
        val fresh = findCachedVkId(env, dialogId, weight) ?: 0
        // A null, zero or negative id falls through to the neighbour search.
        if (fresh > 0) {
            return fresh
        }

        // 2nd try: vk id of the nearest history entries
        return when (direction) {
            // Preference order: an entry after the weight with no gap before it, then an entry
            // before with no gap after it, then any entry after. If storage has no entry after the
            // weight with a vk id, Int.MAX_VALUE is sent as the anchor.
            Direction.BEFORE -> {
                val entryAfter = findNearestEntry(env, dialogId, weight, Direction.AFTER)
                val entryBefore = findNearestEntry(env, dialogId, weight, Direction.BEFORE)
                if (entryAfter != null && !entryAfter.hasGapBefore) {
                    entryAfter.vkId
                } else if (entryBefore != null && !entryBefore.hasGapAfter) {
                    entryBefore.vkId
                } else if (entryAfter != null) {
                    entryAfter.vkId
                } else {
                    Int.MAX_VALUE
                }
            }
            // Mirror of the BEFORE case: a gap-free entry before wins, then a gap-free entry
            // after, then any entry before. If nothing with a vk id lies before, 0 is the anchor.
            Direction.AFTER -> {
                val entryBefore = findNearestEntry(env, dialogId, weight, Direction.BEFORE)
                val entryAfter = findNearestEntry(env, dialogId, weight, Direction.AFTER)
                if (entryBefore != null && !entryBefore.hasGapAfter) {
                    entryBefore.vkId
                } else if (entryAfter != null && !entryAfter.hasGapBefore) {
                    entryAfter.vkId
                } else if (entryBefore != null) {
                    entryBefore.vkId
                } else {
                    0
                }
            }
        }
    }

    /**
     * Finds the first history entry with a vk id, paging from [anchorWeight] in [direction].
     */
    private fun findNearestEntry(env: ImEnvironment,
                                 dialogId: Int,
                                 anchorWeight: Weight,
                                 direction: Direction): MsgHistoryEntryStorageModel? {
        val manager = env.storageManager.msgStorageManager
        // Entries are read ten at a time, and only entries with a vk id above 0 can be returned.
        val batchSize = 10
        var weight = anchorWeight
        while (true) {
            val list = manager.getHistoryEntries(dialogId, weight, direction, batchSize)
            val result = list.find { it.vkId > 0 }
            if (result != null) {
                return result
            }
            // A short batch means storage has no more entries this way. For example, 7 entries
            // with no vk id among them end the search with null.
            if (list.size < batchSize) {
                return null
            }
            // Paging continues from the weight of the last entry in the batch just read.
            weight = list.last().weight
        }
    }

    fun fetch(env: ImEnvironment, args: MsgHistoryGetArgs): Result {
        return when (args.mode) {
            MsgHistoryGetMode.SINCE_WEIGHT -> {
                // Weight modes are turned into a vk id before the request; AROUND_WEIGHT always
                // resolves with Direction.AFTER, whatever args.direction is.
                val vkId = findNearestVkId(env, args.dialogId, args.weight, args.direction)
                fetchByDirection(env, args.dialogId, vkId, args.direction, args.limit, args.isAwaitNetwork)
            }

            MsgHistoryGetMode.AROUND_WEIGHT -> {
                val vkId = findNearestVkId(env, args.dialogId, args.weight, Direction.AFTER)
                fetchAround(env, args.dialogId, vkId, args.limit, args.isAwaitNetwork)
            }

            MsgHistoryGetMode.SINCE_VK_ID -> {
                fetchByDirection(env, args.dialogId, args.msgVkId, args.direction, args.limit, args.isAwaitNetwork)
            }

            MsgHistoryGetMode.AROUND_VK_ID -> {
                fetchAround(env, args.dialogId, args.msgVkId, args.limit, args.isAwaitNetwork)
            }

            MsgHistoryGetMode.AROUND_UNREAD -> {
                fetchUnread(env, args.dialogId, args.limit, args.isAwaitNetwork)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun fetchUnread(env: ImEnvironment, dialogId: Int, count: Int, awaitNetwork: Boolean): Result {
        throw UnsupportedOperationException()
    }

    private fun fetchByDirection(env: ImEnvironment,
                                 dialogId: Int,
                                 startMsgVkId: Int,
                                 direction: Direction,
                                 count: Int,
                                 awaitNetwork: Boolean): Result {
        val api = env.apiManager
        // Any direction other than BEFORE maps to the AFTER API mode.
        val mode = when (direction) {
            Direction.BEFORE -> com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd.Mode.BEFORE
            else -> com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd.Mode.AFTER
        }
        val result = com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd.Builder()
                .peerId(dialogId)
                .mode(mode, startMsgVkId)
                .limit(count)
                .awaitNetwork(awaitNetwork)
                .build()
                .let { api.submitSync(it) }
        // The anchor stored is the start id that was sent, which may be 0 or Int.MAX_VALUE from
        // findNearestVkId, not an id taken from the response.
        return Result(result.dialog, result.history, result.hasHistoryBefore, result.hasHistoryAfter, startMsgVkId)
    }

    private fun fetchAround(env: ImEnvironment,
                            dialogId: Int,
                            anchorMsgVkId: Int,
                            countOnPage: Int,
                            awaitNetwork: Boolean): Result {
        val api = env.apiManager
        // Same request as fetchByDirection but in AROUND mode, with limit as the page size around
        // the anchor.
        val result = com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd.Builder()
                .peerId(dialogId)
                .mode(com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd.Mode.AROUND, anchorMsgVkId)
                .limit(countOnPage)
                .awaitNetwork(awaitNetwork)
                .build()
                .let { api.submitSync(it) }
        return Result(result.dialog, result.history, result.hasHistoryBefore, result.hasHistoryAfter, anchorMsgVkId)
    }

    fun saveResult(env: ImEnvironment, result: Result) {
        // The whole Result is applied in one transaction by RefreshTransaction.
        env.storageManager.runInTransaction(RefreshTransaction(result, env))
    }

    /**
     * Value passed from fetch to saveResult. Equality and hash cover all five fields, with the
     * booleans hashed as 1 or 0.
     */
    class Result(val dialog: DialogApiModel,
                 val history: List<Msg>,
                 val hasHistoryBefore: Boolean,
                 val hasHistoryAfter: Boolean,
                 val anchorMsgVkId: Int) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Result) return false

            if (dialog != other.dialog) return false
            if (history != other.history) return false
            if (hasHistoryBefore != other.hasHistoryBefore) return false
            if (hasHistoryAfter != other.hasHistoryAfter) return false
            if (anchorMsgVkId != other.anchorMsgVkId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = dialog.hashCode()
            result = 31 * result + history.hashCode()
            result = 31 * result + (if (hasHistoryBefore) 1 else 0)
            result = 31 * result + (if (hasHistoryAfter) 1 else 0)
            result = 31 * result + anchorMsgVkId
            return result
        }

        override fun toString(): String {
            return "Result(dialog=$dialog, history=$history, hasHistoryBefore=$hasHistoryBefore, hasHistoryAfter=$hasHistoryAfter, anchorMsgVkId=$anchorMsgVkId)"
        }

    }

}
