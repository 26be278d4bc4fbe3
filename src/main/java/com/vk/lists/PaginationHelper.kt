/*
 * Keeps the paging state: whether a page is loading, whether the end is reached, and the current
 * subscription. reload and loadNext get a page from the loader, wrap it with follow and hand it
 * back to the loader's onNewData, which subscribes to it. On completion or error, the state and
 * the view are updated on the main thread. loadNext is refused while a page loads, so at most one
 * page is in flight.
 */
package com.vk.lists

import com.vk.core.util.ThreadUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Loads a list page by page: the first page on reload, the next one when the view scrolls near the
 * end, until a page adds nothing. The loader makes each page's observable and consumes it; the
 * helper follows it to show loading, list, empty or error states in its view.
 */
class PaginationHelper private constructor(builder: PaginationHelperBuilder, private val view: AbstractPaginatedView?) {

    /** Makes and consumes the pages. */
    interface PageLoader<T> {
        /** A loader overrides this or [loadPage] (the page number from the offset, by page size). */
        fun loadNext(offset: Int, helper: PaginationHelper): Observable<T> = loadPage(offset / helper.getPageSize(), helper)
        /**
         * By default a page number becomes an offset: page 2 with a page size of 30 asks loadNext
         * for offset 60, and the offset default turns 60 back into 60 / 30 = 2.
         */
        fun loadPage(page: Int, helper: PaginationHelper): Observable<T> = loadNext(page * helper.getPageSize(), helper)
        fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<T>
        /** A loader overrides this or [handleResponse]; the helper itself never loads for a pull-to-refresh. */
        fun onNewData(observable: Observable<T>, isReload: Boolean, helper: PaginationHelper): Unit = handleResponse(observable, false, helper)
        fun handleResponse(observable: Observable<T>, fromUserRefresh: Boolean, helper: PaginationHelper): Unit = onNewData(observable, false, helper)
    }

    /** Tells how many items are shown (the offset of the next page). */
    /** The builder under its other name. */
    class Builder(pageLoader: PageLoader<*>) : PaginationHelperBuilder(pageLoader)

    /** A list adapter that the helper pages for. */
    interface PaginationListener

    /**
     * Supplies the item count that sets the next offset, the end check and the state the view
     * shows. Without a provider, the count is taken as 0.
     */
    interface DataInfoProvider {
        fun getDataCount(): Int
    }

    open class PaginationHelperBuilder(internal val pageLoader: PageLoader<*>) {
        var dataInfoProvider: DataInfoProvider? = null
        var pageSize = 30
        /** How many items before the end the next page starts to load. */
        var preloadCount = 5

        fun setPageSize(size: Int) = apply { pageSize = size }

        fun setPreloadCount(count: Int) = apply { preloadCount = count }

        fun setDataInfoProvider(provider: DataInfoProvider?) = apply { dataInfoProvider = provider }

        /**
         * Whether a helper bound again, or bound to an empty view, reloads, and whether a reload clears the list
         * first. A helper here is made anew and loads its first page each time it is bound, so these are kept only.
         */
        private var reloadOnBind = true
        private var reloadOnEmpty = true
        private var clearOnReload = true
        /** How long a reload waits (for the screen to finish setting up, or for more reloads, which it then joins). */
        internal var reloadDelay = 0L

        fun setReloadOnBind(reload: Boolean) = apply { reloadOnBind = reload }

        fun setReloadOnEmpty(reload: Boolean) = apply { reloadOnEmpty = reload }

        fun setClearOnReload(clear: Boolean) = apply { clearOnReload = clear }

        fun setReloadDelay(delayMs: Long) = apply { reloadDelay = delayMs }
        /** Whether the helper loads its first page once built (else only on reload). */
        var autoLoad = true

        fun setAutoLoad(load: Boolean) = apply { autoLoad = load }

        /** The helper bound to [view] (which asks it for the next pages), loading the first page. */
        fun buildAndBindDelegate(view: RecyclerPaginatedView): PaginationHelper {
            val helper = PaginationHelper(this, view)
            // The view gets the helper before the first load, so the maybeLoadNext it posts when
            // the first page shows can reach loadNext.
            view.bind(helper)
            if (autoLoad) helper.reload()
            return helper
        }

        /** A helper with no view, loading the first page. */
        fun build(): PaginationHelper = PaginationHelper(this, null).also { if (autoLoad) it.reload() }
    }

    /**
     * The loader's page type is erased to Any; the helper only passes pages along and checks
     * whether a page is an empty collection.
     */
    @Suppress("UNCHECKED_CAST")
    private val loader = builder.pageLoader as PageLoader<Any>
    private val dataInfoProvider = builder.dataInfoProvider
    private val pageSize = builder.pageSize
    val preloadCount = builder.preloadCount

    /**
     * Set when a load starts and cleared when its page completes or fails; setLoading lets a
     * loader change it directly.
     */
    private var loading = false
    private var loadingEnabled = true
    private var endReached = false
    private var nextFrom: String? = null
    /**
     * The subscription of the latest page, captured when the loader subscribes.
     */
    private var current: Disposable? = null
    private val reloadDelay = builder.reloadDelay
    /**
     * A single Runnable instance, so removeCallbacks can cancel a reload that is still waiting.
     */
    private val delayedReload = Runnable { load() }

    fun getPageSize() = pageSize

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoadingEnabled() = loadingEnabled

    fun setLoadingEnabled(enabled: Boolean) {
        loadingEnabled = enabled
    }

    /** True once a page added no items: no further page is asked for. */
    fun isEndReached() = endReached

    fun getNextFrom(): String? = nextFrom

    fun setNextFrom(next: String?) {
        nextFrom = next
    }

    private fun count() = dataInfoProvider?.getDataCount() ?: 0

    /** Loads the first page again (and the list starts over), after the reload delay when there is one. */
    fun reload() {
        // Without a delay, the load runs at once on the calling thread.
        if (reloadDelay <= 0) return load()
        // Cancelling the waiting reload first makes several reloads within the delay collapse into
        // one, which runs after the last call.
        handler.removeCallbacks(delayedReload)
        handler.postDelayed(delayedReload, reloadDelay)
    }

    private fun load() {
        // Disposing the previous page first means its completion or error no longer changes the
        // state.
        current?.dispose()
        endReached = false
        nextFrom = null
        loading = true
        // The loading state shows only over an empty list; a reload over existing items keeps them
        // in sight.
        if (count() == 0) view?.showLoading()
        // The first page is followed from a count of 0, so only a first page that leaves the list
        // empty ends it.
        loader.onNewData(follow(loader.reload(this, false), 0), true, this)
    }

    /**
     * Loads the page after the items shown, unless one is loading, loading is off or the end is reached. A page with no
     * items is not handed on (a loader may put each page in place of the last): it adds nothing, and the list ends.
     */
    fun loadNext() {
        if (loading || !loadingEnabled || endReached) return
        loading = true
        // The count before the load is both the offset asked for and the baseline for the end
        // check: with 60 items shown, the loader is asked for offset 60.
        val before = count()
        loader.onNewData(follow(loader.loadNext(before, this), before).filter { (it as? Collection<*>)?.isEmpty() != true }, false, this)
    }

    /** The page as the loader sees it, with the helper's state following its end. */
    private fun <T> follow(page: Observable<T>, countBefore: Int): Observable<T> = page
            .doOnSubscribe { current = it }
            // The state follows on the main thread, after what the loader has handed there (a page that ends on
            // another thread is counted once its items are shown).
            .doOnComplete {
                ThreadUtils.runOnUiThread(Runnable {
                    loading = false
                    val after = count()
                    // Example: 60 items before and still 60 after means the page added nothing, so
                    // the end is reached. Without a DataInfoProvider, the end is never set.
                    if (after <= countBefore && dataInfoProvider != null) endReached = true
                    if (after == 0) view?.showEmpty() else view?.showList()
                })
            }
            .doOnError {
                ThreadUtils.runOnUiThread(Runnable {
                    loading = false
                    // An error over existing items leaves them shown. Only an empty list switches
                    // to the error state, whose retry reloads from the first page.
                    if (count() == 0) view?.showError { reload() }
                })
            }

    companion object {
        /**
         * All helpers share this main-thread handler for delayed reloads.
         */
        private val handler = android.os.Handler(android.os.Looper.getMainLooper())

        @JvmStatic
        fun builder(pageLoader: PageLoader<*>) = PaginationHelperBuilder(pageLoader)
    }
}
