/*
 * Names a dialog and a closed vk id range. delete feeds both ends to SQL BETWEEN, so each end is
 * included. forDialog spans every Int, so messages with vk id 0 fall in too.
 */
package com.vk.im.engine.internal.storage.delegates.messages

/** Messages of a dialog whose vk ids lie in [fromVkId]..[toVkId]. */
data class MsgRangeArgs(val dialogId: Int, val fromVkId: Int, val toVkId: Int) {
    companion object {
        @JvmStatic
        fun ofVkId(dialogId: Int, vkId: Int) = MsgRangeArgs(dialogId, vkId, vkId)

        @JvmStatic
        fun ofVkIdRange(dialogId: Int, fromVkId: Int, toVkId: Int) = MsgRangeArgs(dialogId, fromVkId, toVkId)

        /** Every message of the dialog, local ones (vk id 0) too. */
        @JvmStatic
        fun forDialog(dialogId: Int) = MsgRangeArgs(dialogId, Int.MIN_VALUE, Int.MAX_VALUE)
    }
}
