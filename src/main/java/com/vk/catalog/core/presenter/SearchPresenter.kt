/*
 * Base presenter for a searchable catalog section. It tracks whether search is active and holds
 * the current query, and drives a pagination helper to run or stop searches. A non-blank new query
 * enables loading and reloads the helper while the view shows loading; a blank one disables
 * loading and clears both the section and the view. Turning search off resets the query to empty,
 * calls onReset and restores state. Results and errors from subscribe go to SearchResultConsumer
 * and SearchErrorConsumer. Applying a filter or hiding search sends a local broadcast to show or
 * hide the navigation shadow.
 */
package com.vk.catalog.core.presenter

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.vk.catalog.core.CatalogContract
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.Section
import com.vk.catalog.core.util.CatalogSearchParameters
import com.vk.lists.PaginationHelper
import io.reactivex.Observable

abstract class SearchPresenter<S :Section<B>, B:Block>(internal var section: S, withCache: Boolean) : CatalogBasePresenter<CatalogContract.SearchView, S>(withCache), CatalogContract.SearchPresenterContract {

    var isActive: Boolean = false
        private set
    var query: String = ""
        private set

    override fun getSection(): S {
        return section
    }

    override fun onItemSelected(id: Long) {
        val view = getView()
        view?.onItemSelected(id)
    }

    override fun applyFilter(filter: CatalogSearchParameters) {
        val view = getView()
        if (view != null) {
            view.applyFilter(filter)
            val context = view.getActivity()
            if (context != null) {
                sendShadowEvent(context, true)
            }
        }
    }

    override fun onItemRemoved(id: Long) {
        val view = getView()
        view?.onItemRemoved(id)
    }

    open fun onReset() {
    }

    open fun subscribe(observable: Observable<S>, reset: Boolean, helper: PaginationHelper) {
        addDisposable(observable.subscribe(SearchResultConsumer(this, reset, helper), SearchErrorConsumer))
    }

    open fun onQueryChanged(query: String) {
        // A repeated identical query does nothing. Going from "" to "  " counts as a change, and
        // since the new query is blank, it clears the results.
        if (this.query != query) {
            this.query = query
            if (this.query.isBlank()) {
                val paginationHelper = getPaginationHelper()
                paginationHelper?.setLoadingEnabled(false)
                clear()
            } else {
                startSearch()
            }
        }
    }

    /**
     * Sets the query without the clearing or searching done by onQueryChanged; null becomes empty.
     */
    protected fun setQueryInternal(query: String?) {
        this.query = query ?: ""
    }

    open fun onActiveChanged(isActive: Boolean) {
        if (this.isActive != isActive) {
            this.isActive = isActive

            val view = getView()
            view?.setSearchActive(isActive)

            if (!isActive) {
                onQueryChanged("")
                onReset()
                restoreState()
            }
        }
    }

    open fun clear() {
        section.clear()
        val view = getView()
        view?.clearItems()
    }

    open fun reload() {
        // Rebuilds pagination from the blocks already in section with auto-load turned off. With
        // no view, the stored helper becomes null.
        val enableSimilar = createPaginationBuilder().setAutoLoad(false)
        val view = getView()
        val paginationHelper = view?.createPaginationHelper(buildItems(section.getBlocks(), false), enableSimilar)
        setPaginationHelper(paginationHelper)
    }

    protected fun startSearch() {
        // Without a pagination helper the search does nothing, and no loading state is shown.
        if (!query.isBlank()) {
            val paginationHelper = getPaginationHelper()
            if (paginationHelper != null) {
                paginationHelper.setLoadingEnabled(true)
                paginationHelper.reload()

                val view = getView()
                view?.showLoading()
            }
        }
    }

    private fun sendShadowEvent(context: Context, show: Boolean) {
        val intent = Intent("show_hide_navigation_shadow_event")
        intent.putExtra("show", show)
        val lbm = LocalBroadcastManager.getInstance(context)
        lbm.sendBroadcast(intent)
    }

    open fun hideSearch() {
        val view = getView()
        view?.hideSearch()

        val context = view?.getActivity()
        if (context != null) {
            sendShadowEvent(context, false)
        }
    }
}
