/*
 * Defines how catalog presenters and views talk. A list presenter holds its section, gets its view
 * or null through setView, and receives lifecycle calls, refresh and paging requests, and events.
 * A search view gives its presenter loading, clearing, filtering and item selection. It also
 * builds the pagination helper from the item list and a builder that the presenter sets up.
 */
package com.vk.catalog.core

import android.app.Activity
import com.vk.catalog.core.events.CatalogEvents
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.Section
import com.vk.catalog.core.util.CatalogSearchParameters
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper

/** The contract between catalog screens and their presenters. */
interface CatalogContract {

    interface CatalogListView {
        fun release()
        fun onToolbarClick()
        /** Shows the blocks of [section]. */
        fun setSection(section: Section<out Block>)
    }

    /** A screen's search over a catalog: its field, results and filters. */
    interface SearchView {
        /**
         * The activity is null when the view is not attached to one.
         */
        fun getActivity(): Activity?
        fun setSearchActive(active: Boolean)
        fun createPaginationHelper(items: ListDataSet<Block>, builder: PaginationHelper.PaginationHelperBuilder): PaginationHelper
        fun showLoading()
        fun clearItems()
        fun hideSearch()
        fun applyFilter(filter: CatalogSearchParameters)
        fun onItemSelected(id: Long)
        fun onItemRemoved(id: Long)
    }

    interface SearchPresenterContract {
        fun getSection(): Section<out Block>
        fun onItemSelected(id: Long)
        fun onItemRemoved(id: Long)
        fun applyFilter(filter: CatalogSearchParameters)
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
        /**
         * Paging asks this before loading another page.
         */
        fun hasMore(): Boolean
    }

    /** A parent screen that gives its child screens the presenter of a section by the section's type. */
    interface SectionProvider {
        /**
         * The key is a section type string; null means the parent has no presenter for that type.
         */
        fun provideSection(sectionTypes: String): CatalogListPresenter?
    }
}
