/*
 * Defines what a feed list's presenter must offer the list screen: the ordered rows to display, a
 * way to append a page of entries with its continuation value, and clearing.
 */
package com.vk.newsfeed.contracts

import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.ListDataSet

/** A list of feed entries: its presenter keeps the entries and the rows that show them. */
interface EntriesListContract {

    interface EntriesListPresenterContract {
        /** The rows of the list, in order. */
        val displayItems: ListDataSet<PostDisplayItem>

        /** Appends [entries]; [nextFrom] is where the next page starts (null: no more pages). */
        fun addEntries(entries: List<NewsEntry>, nextFrom: String?)

        fun clear()
    }
}
