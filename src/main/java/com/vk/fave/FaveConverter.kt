/*
 * Maps faves to feed entries and says which kinds draw their own card.
 */
package com.vk.fave

import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.fave.entities.FaveItem
import com.vk.fave.entities.FaveType

/** Turns faves into the feed entries that show them. */
object FaveConverter {

    /** Posts show as feed cards of their own, with no card decoration around them. */
    fun hasOwnDecoration(type: FaveType) = type == FaveType.POST

    /**
     * An item that is no longer faved gives null instead of an entry.
     */
    fun toNewsEntry(item: FaveItem, isFave: Boolean): NewsEntry? = if (isFave) FaveEntry(item) else null
}
