/*
 * Turns page args into a list read from the cache, then works out the page's flags. The list is
 * read according to the mode and anchor. Next, one message just outside each end is probed, and
 * the outer messages' history markers are added. The flags come only from the cache, never from
 * the server.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistory

/**
 * Reads a page of history from the cache. More history lies on a side when the cache holds more there, or
 * the page's outer message has a gap on that side. A page is dirty when the cache holds nothing and does not
 * know that the server's history is empty.
 */
object MsgHistoryGetCmdCacheHelper {

    fun loadHistory(env: ImEnvironment, args: MsgHistoryGetArgs): MsgHistory {
        val storage = env.storageManager.messages
        val dialogId = args.dialogId
        val list: List<Msg> = when (args.mode) {
            MsgHistoryGetMode.SINCE_WEIGHT -> page(env, dialogId, args.weight, args.direction, args.limit)
            MsgHistoryGetMode.AROUND_WEIGHT -> around(env, dialogId, args.weight, args.limit)
            // An anchor vk id the cache lacks gives an empty list, and so the empty-page flags
            // below.
            MsgHistoryGetMode.SINCE_VK_ID -> storage.getByVkId(args.msgVkId)
                ?.let { page(env, dialogId, Weight(it.weight), args.direction, args.limit) } ?: emptyList()
            MsgHistoryGetMode.AROUND_VK_ID -> storage.getByVkId(args.msgVkId)
                ?.let { around(env, dialogId, Weight(it.weight), args.limit) } ?: emptyList()
            MsgHistoryGetMode.AROUND_UNREAD -> throw UnsupportedOperationException()
        }
        // Only a stored answer that the server's history is empty counts; no stored answer counts
        // as not known.
        val knownEmpty = storage.getHistoryOnServerIsEmpty(dialogId)?.isEmpty == true
        if (list.isEmpty()) {
            // For example, no cached messages and no stored answer give true, true, true; a
            // known-empty history gives false for all three.
            return MsgHistory(emptyList(), !knownEmpty, !knownEmpty, !knownEmpty)
        }
        val first = list.first()
        val last = list.last()
        // first and last are treated as the oldest and newest ends; each probe reads at most one
        // neighbour.
        val moreBefore = storage.getMsgs(dialogId, Weight(first.weight - 1), Direction.BEFORE, 1).isNotEmpty()
        val moreAfter = storage.getMsgs(dialogId, Weight(last.weight + 1), Direction.AFTER, 1).isNotEmpty()
        // A page that holds messages is never dirty.
        return MsgHistory(list, moreBefore || first.isStartOfHistory, moreAfter || last.isEndOfHistory, false)
    }

    private fun page(env: ImEnvironment, dialogId: Int, weight: Weight, direction: Direction, limit: Int): List<Msg> =
        env.storageManager.messages.getMsgs(dialogId, weight, direction, limit)

    private fun around(env: ImEnvironment, dialogId: Int, weight: Weight, limit: Int): List<Msg> {
        // The before side gets half the limit plus one: with a limit of 20 it takes up to 11, and
        // the after side gets the rest, 9. If only 4 exist before, the after side may take 16.
        val before = page(env, dialogId, weight, Direction.BEFORE, limit / 2 + 1)
        // The after page starts one step past the anchor, so the two pages do not overlap there.
        val after = page(env, dialogId, weight.shift(Direction.AFTER), Direction.AFTER, limit - before.size)
        return before + after
    }
}
