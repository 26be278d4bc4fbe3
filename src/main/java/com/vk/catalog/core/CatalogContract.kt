package com.vk.catalog.core

import com.vk.catalog.core.events.CatalogEvents
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.Section

/** The contract between catalog screens and their presenters. */
interface CatalogContract {

    interface CatalogListView {
        fun release()
        fun onToolbarClick()
    }

    interface CatalogListPresenter {
        val section: Section<out Block>?
        fun setView(v: CatalogListView?)
        fun onEvent(event: CatalogEvents<*>)
        fun onRefresh()
        fun onLoadMore()
        fun onStart()
        fun onResume()
        fun onPause()
        fun onStop()
        fun destroy()
        fun hasMore(): Boolean
    }

    /** A parent screen that gives its child screens the presenter of a section by the section's type. */
    interface SectionProvider {
        fun provideSection(sectionTypes: String): CatalogListPresenter?
    }
}
