package com.vk.im.engine.internal.storage.models

import com.vk.im.engine.models.Weight

/**
 * One stored message's place in its dialog's history: [id] is the message's local id; a gap before or after
 * means the cache does not know the history on that side of it.
 */
data class MsgHistoryEntryStorageModel(
    val id: Int,
    val dialogId: Int,
    val vkId: Int,
    val weight: Weight,
    val hasGapBefore: Boolean,
    val hasGapAfter: Boolean
)
