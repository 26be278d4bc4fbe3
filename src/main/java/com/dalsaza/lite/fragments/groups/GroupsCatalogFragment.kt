/*
 * Shows a catalog section of communities and a search over them in the same paginated list. The
 * base fragment gets a SectionPresenter from createPresenter or loadSection, and that presenter
 * hands its fixed section to ListHelper. ListHelper owns a GroupsSearchPresenter and swaps the
 * list's adapter between the section's blocks and the search results as the search field turns
 * non-blank or blank. A tapped block carries its link in the view's tag, and LinkProcessor opens
 * it.
 */
package com.dalsaza.lite.fragments.groups

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.dalsaza.lite.R
import com.vk.catalog.core.CatalogContract
import com.vk.catalog.core.adapter.BlockRecyclerAdapter
import com.vk.catalog.core.api.CatalogGetSection
import com.vk.catalog.core.api.CatalogSearch
import com.vk.catalog.core.events.CatalogEvents
import com.vk.catalog.core.holder.CatalogViewHolderFactory
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.BlockLinks
import com.vk.catalog.core.model.Section
import com.vk.catalog.core.presenter.SearchPresenter
import com.vk.catalog.core.ui.CatalogSectionFragment
import com.vk.catalog.core.util.CatalogSearchParameters
import com.vk.catalog.core.util.CatalogStateCache
import com.vk.common.links.LinkProcessor
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.profile.ui.BaseProfileFragment
import io.reactivex.Observable

/**
 * The catalog of communities of an owner (section "owner<id>": a slider of those the owner is in, then a row for
 * each), with its search field: while it holds a query, the list shows the communities found. A row opens its link.
 */
class GroupsCatalogFragment : CatalogSectionFragment() {

    private val factory = CatalogViewHolderFactory()
    /**
     * Views whose tag is not a BlockLinks.Link are ignored.
     */
    private val openLink = View.OnClickListener { v -> (v.tag as? BlockLinks.Link)?.let { LinkProcessor.open(v.context, it.getUrl()) } }

    /**
     * Returns null when there is no cached state. Otherwise the cached section is shown again by a
     * presenter that makes no request.
     */
    override fun createPresenter(customState: CatalogStateCache?): CatalogContract.CatalogListPresenter? =
            customState?.let { SectionPresenter(it.section) }

    override fun loadSection(sectionTypes: String): Observable<CatalogContract.CatalogListPresenter> =
            CatalogGetSection(sectionTypes).toUiObservable().map { SectionPresenter(it) }

    /**
     * The search field with id catalog_search must be a child of the list's parent view.
     */
    override fun createListHelper(list: RecyclerPaginatedView, presenter: CatalogContract.CatalogListPresenter?): CatalogContract.CatalogListView =
            ListHelper(list, (list.parent as View).findViewById(R.id.catalog_search))

    /** The blocks of a section, shown as loaded. */
    private class SectionPresenter(override val section: Section<out Block>) : CatalogContract.CatalogListPresenter {
        // Set through setView. onStart does nothing while it is still null.
        private var view: CatalogContract.CatalogListView? = null

        override fun setView(v: CatalogContract.CatalogListView?) {
            view = v
        }

        override fun onStart() {
            view?.setSection(section)
        }

        // A refresh re-sends the same section. The presenter never loads more pages, since hasMore
        // is false and onLoadMore is empty.
        override fun onRefresh() = onStart()
        override fun onEvent(event: CatalogEvents<*>) {}
        override fun onLoadMore() {}
        override fun onResume() {}
        override fun onPause() {}
        override fun onStop() {}
        override fun destroy() {}
        override fun hasMore() = false
    }

    /** The search over the catalog: its pages of communities found by name. */
    private class GroupsSearchPresenter : SearchPresenter<Section<Block>, Block>(Section(), false) {
        /**
         * A reload always asks for offset 0 with the current query. loadNext passes the helper's
         * offset for the next page.
         */
        override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = CatalogSearch(query, 0).toUiObservable()

        override fun loadNext(offset: Int, helper: PaginationHelper) = CatalogSearch(query, offset).toUiObservable()

        override fun onNewData(observable: Observable<Section<Block>>, isReload: Boolean, helper: PaginationHelper) =
                subscribe(observable, isReload, helper)
    }

    /** The list: the section's blocks, or, while searching, the blocks found. */
    private inner class ListHelper(private val list: RecyclerPaginatedView, private val field: EditText) :
            CatalogContract.CatalogListView, CatalogContract.SearchView {
        /**
         * blocks backs the section adapter. results and resultsAdapter exist only after the search
         * presenter calls createPaginationHelper.
         */
        private val blocks = ListDataSet<Block>()
        private val sectionAdapter = BlockRecyclerAdapter(openLink, factory, blocks)
        private var results: ListDataSet<Block>? = null
        private var resultsAdapter: BlockRecyclerAdapter? = null
        private val search = GroupsSearchPresenter()

        /**
         * The section adapter is shown first. The search presenter is bound to this view and
         * reloaded before the field can change, and every edit then reports the active state and
         * the query text.
         */
        init {
            list.setAdapter(sectionAdapter)
            search.setView(this)
            search.reload()
            field.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Whitespace-only text counts as inactive: "  " turns the search off, while
                    // "a" turns it on.
                    search.onActiveChanged(s.isNotBlank())
                    search.onQueryChanged(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }

        override fun setSection(section: Section<out Block>) {
            // Replaces any earlier blocks wholesale, then leaves the loading state.
            blocks.setItems(section.getBlocks().toMutableList())
            list.showList()
        }

        override fun release() = search.destroy()

        override fun onToolbarClick() = list.recyclerView.smoothScrollToPosition(0)

        override fun getActivity() = activity

        override fun setSearchActive(active: Boolean) {
            // Turning the search on requires that createPaginationHelper has already run. Before
            // that, resultsAdapter is null and the !! throws.
            list.setAdapter(if (active) resultsAdapter!! else sectionAdapter)
            list.showList()
        }

        /**
         * Keeps the result data set and a new adapter for it, so setSearchActive and onItemRemoved
         * can reach them. The builder binds paging to the list, with that adapter as its data info
         * provider.
         */
        override fun createPaginationHelper(items: ListDataSet<Block>, builder: PaginationHelper.PaginationHelperBuilder): PaginationHelper {
            results = items
            val adapter = BlockRecyclerAdapter(openLink, factory, items)
            resultsAdapter = adapter
            return builder.setDataInfoProvider(adapter).buildAndBindDelegate(list)
        }

        override fun showLoading() = list.showLoading()

        override fun clearItems() {
            results?.clearItems()
        }

        /**
         * Emptying the field goes through the TextWatcher, which turns the search off and brings
         * back the section adapter.
         */
        override fun hideSearch() = field.setText("")

        /**
         * Any filter change reruns the search from offset 0; the filter's fields are not read
         * here.
         */
        override fun applyFilter(filter: CatalogSearchParameters) = search.reload()

        override fun onItemSelected(id: Long) {
            // The id is narrowed to Int for the profile builder.
            BaseProfileFragment.Builder(id.toInt()).open(activity)
        }

        override fun onItemRemoved(id: Long) {
            // Block ids are strings, so the numeric id is compared as text. For example, 42
            // matches a block whose getId() is "42". No match (-1) leaves the results untouched.
            val found = results?.list?.indexOfFirst { it.getId() == id.toString() } ?: -1
            if (found >= 0) {
                results?.list?.removeAt(found)
                results?.notifyItemRangeRemoved(found, 1)
            }
        }
    }

    /** Opens the catalog of communities of [ownerId]. */
    class Builder(ownerId: Int) : Navigator(GroupsCatalogFragment::class.java) {
        init {
            // The owner id goes into the navigation arguments under NavigatorKeys.OWNER_ID.
            args.putInt(NavigatorKeys.OWNER_ID, ownerId)
        }
    }
}
