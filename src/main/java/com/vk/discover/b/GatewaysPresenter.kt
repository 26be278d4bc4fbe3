/*
 * Drives the discover gateways screen. Refresh shows cached gateways and subscription counters as
 * one result, then installs pagination, whose page loads request GetGateways. Successful loads
 * update the view and both caches. Every subscription is held for disposal in onDestroy, and the
 * caches are persisted when the view is destroyed.
 */
package com.vk.discover.b

import com.vk.api.base.ApiUtils
import com.vk.api.o.GetGateways
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ThreadUtils
import com.vk.discover.GatewaysCache
import com.vk.discover.a.GatewaysContract
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.controllers.SubscriptionCountersController
import com.dalsaza.lite.utils.L
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class GatewaysPresenter(private val view: GatewaysContract.GatewaysView) : GatewaysContract.GatewaysPresenter, PaginationHelper.PageLoader<GetGateways.Result> {

    private val disposables = CompositeDisposable()
    private var paginationHelper: PaginationHelper? = null
    private var lastRefreshTime: Long = 0

    /**
     * Registers a subscription so onDestroy disposes it, and returns it unchanged.
     */
    private fun addDisposable(d: Disposable) = d.apply { disposables.add(this) }

    private fun setupPagination() {
        // Page size 20 matches the count requested in loadPage; the builder is handed to the view,
        // which returns the helper.
        this.paginationHelper = this.view.getPaginationHelper(PaginationHelper.builder(this)
                .setPageSize(20)
                .setPreloadCount(10)
                .setReloadOnBind(false)
                .setReloadOnEmpty(false)
                .setClearOnReload(false))
    }

    override fun refresh() {
        view.setLoadingVisible(true)
        // Zip emits once both cache reads emit; doFinally installs pagination whether the cache
        // read completes, fails or is disposed.
        this.addDisposable(Observable.zip(GatewaysCache.loadGateways(), SubscriptionCountersController.loadCounters(), ResultCombiner)
                .doFinally(Action { this.setupPagination() })
                .subscribe(Consumer { result: GetGateways.Result ->
                    view.setLoadingVisible(result.subscriptions.isNullOrEmpty())
                    view.showGateways(result)
                }, Consumer { throwable: Throwable ->
                    view.setRefreshing(true)
                    L.d(throwable)
                }))
    }

    override fun loadPage(page: Int, helper: PaginationHelper): Observable<GetGateways.Result> {
        view.setLoadingVisible(true)
        // Each call builds the same request for 20 gateways, whatever the page index.
        return GetGateways(true, 20).toObservable()
    }

    override fun reload(helper: PaginationHelper, forceLoad: Boolean): Observable<GetGateways.Result> {
        return loadPage(0, helper)
    }

    fun scheduleRefresh() {
        // Defers the refresh by 600 ms on the UI thread.
        ThreadUtils.runOnUiThread(RefreshTask(this), 600)
    }

    override fun handleResponse(observable: Observable<GetGateways.Result>, fromUserRefresh: Boolean, helper: PaginationHelper) {
        this.addDisposable(observable.subscribe(Consumer { result: GetGateways.Result ->
            if (fromUserRefresh) {
                this.lastRefreshTime = System.currentTimeMillis()
            }
            view.setLoadingVisible(false)
            view.showGateways(result)
            // Each success replaces and persists the gateway cache; counters change only when the
            // response carries subscriptions.
            GatewaysCache.updateGateways(result.gateways)
            val subscriptions = result.subscriptions
            if (subscriptions != null) {
                SubscriptionCountersController.updateCounters(subscriptions)
            }
        }, Consumer { th: Throwable ->
            view.setRefreshing(false)
            // API errors are shown to the user only for loads the user did not start.
            if (!fromUserRefresh && th is VKApiExecutionException) {
                ApiUtils.showError(AppContextHolder.context, th)
            }
            L.d(th)
        }))
    }

    override fun onDestroy() {
        this.disposables.dispose()
        super.onDestroy()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        GatewaysCache.saveGateways()
        SubscriptionCountersController.saveCounters()
    }

    override fun onRefresh() = this.scheduleRefresh()
}
