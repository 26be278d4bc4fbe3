/*
 * Wraps a fave item so it can sit in the feed's list of entries.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.fave.entities.FaveItem

/** A fave shown in a list of feed entries. */
class FaveEntry(private val faveItem: FaveItem) : NewsEntry() {

    fun getFaveItem() = faveItem

    override fun serializeTo(s: Serializer) {}
}
