/*
 * Adds each entry of an emitted list to the presenter one at a time, in list order; an empty list
 * changes nothing.
 */
package com.vk.newsfeed.presenters

import com.vk.dto.newsfeed.entries.NewsEntry
import io.reactivex.functions.Consumer

internal class NewsEntriesConsumer(private val presenter: EntriesListPresenter) :
    Consumer<List<NewsEntry>> {
    override fun accept(entries: List<NewsEntry>) {
        for (entry: NewsEntry in entries) {
            presenter.addEntry(entry)
        }
    }
}
