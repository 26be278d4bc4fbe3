/*
 * Describes one page request: an anchor, a direction from it, and a size. The builder starts at
 * the newest end (largest weight, going before, 20 messages, cache only). It checks only that a
 * dialog was set and that the limit is positive.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight

/** How a page of history is anchored. */
enum class MsgHistoryGetMode {
    /**
     * SINCE modes read from the anchor in the args' direction.
     */
    SINCE_WEIGHT,
    /**
     * AROUND modes split the limit over both sides of the anchor.
     */
    AROUND_WEIGHT,
    /**
     * The vk-id modes take the anchor's weight from the cached message with that vk id.
     */
    SINCE_VK_ID,
    AROUND_VK_ID,
    AROUND_UNREAD
}

/** What page of a dialog's history to get, and from where. */
data class MsgHistoryGetArgs(
    val dialogId: Int,
    val mode: MsgHistoryGetMode,
    val weight: Weight,
    val msgVkId: Int,
    val direction: Direction,
    val limit: Int,
    val source: Source,
    val isAwaitNetwork: Boolean,
    val changerTag: Any?
) {
    class Builder {
        private var dialogId = 0
        private var mode = MsgHistoryGetMode.SINCE_WEIGHT
        private var weight = Weight.max
        private var msgVkId = 0
        private var direction = Direction.BEFORE
        private var limit = 20
        private var source = Source.CACHE
        private var awaitNetwork = false
        private var changerTag: Any? = null

        fun dialogId(dialogId: Int) = apply { this.dialogId = dialogId }

        /**
         * Sets the mode, anchor and direction together; a later call to another anchor setter
         * replaces the mode.
         */
        fun sinceWeight(weight: Weight, direction: Direction) = apply {
            mode = MsgHistoryGetMode.SINCE_WEIGHT
            this.weight = weight
            this.direction = direction
        }

        fun since(weight: Weight, direction: Direction) = sinceWeight(weight, direction)

        /** The newest page. */
        fun fromLatest() = sinceWeight(Weight.max, Direction.BEFORE)

        /**
         * Keeps any weight and direction set before; the cache reader ignores them in this mode.
         */
        fun aroundMsgVkId(vkId: Int) = apply {
            mode = MsgHistoryGetMode.AROUND_VK_ID
            msgVkId = vkId
        }

        /**
         * The Long form narrows with toInt and is the same request for ids within Int range.
         */
        fun aroundMsgVkId(vkId: Long) = aroundMsgVkId(vkId.toInt())

        fun limit(limit: Int) = apply { this.limit = limit }

        fun source(source: Source) = apply { this.source = source }

        fun awaitNetwork(awaitNetwork: Boolean) = apply { this.awaitNetwork = awaitNetwork }

        fun changerTag(changerTag: Any?) = apply { this.changerTag = changerTag }

        fun build(): MsgHistoryGetArgs {
            // 0 is the unset default, so a dialog id of 0 can never be asked for.
            if (dialogId == 0) throw IllegalArgumentException("dialogId is not set")
            // Zero and negative limits are refused; there is no upper bound.
            if (limit <= 0) throw IllegalArgumentException("Illegal limit value: $limit")
            return MsgHistoryGetArgs(dialogId, mode, weight, msgVkId, direction, limit, source, awaitNetwork, changerTag)
        }
    }
}
