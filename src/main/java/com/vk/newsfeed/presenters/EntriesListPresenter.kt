package com.vk.newsfeed.presenters

import com.vk.dto.newsfeed.entries.NewsEntry

/** Presents a list of feed entries: the entries shown, in list order. */
open class EntriesListPresenter {
    val entries = ArrayList<NewsEntry>()

    /** Adds [entry] at the end of the list. */
    open fun addEntry(entry: NewsEntry) {
        entries.add(entry)
    }
}
