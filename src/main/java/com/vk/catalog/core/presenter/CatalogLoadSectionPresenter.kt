/*
 * Stands in for a list presenter that arrives later. It subscribes at construction and waits for
 * requestObservable to emit the real presenter, then stores it as delegate, hands it the view
 * already set, and starts it. Until then every lifecycle and loading call does nothing, section is
 * null and hasMore is false. Load errors go to LoadErrorConsumer.
 */
package com.vk.catalog.core.presenter

import com.vk.catalog.core.CatalogContract
import com.vk.catalog.core.events.CatalogEvents
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.Section
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class CatalogLoadSectionPresenter(private val requestObservable: Observable<CatalogContract.CatalogListPresenter>) : CatalogContract.CatalogListPresenter {

    private val disposables = CompositeDisposable()
    var delegate: CatalogContract.CatalogListPresenter? = null
        internal set

    /**
     * Kept so that a view set before the delegate arrives can be passed on once it does.
     */
    internal var view: CatalogContract.CatalogListView? = null

    override val section: Section<out Block>?
        get() = delegate?.section

    init {
        subscribe()
    }

    override fun setView(v: CatalogContract.CatalogListView?) {
        view = v
        delegate?.setView(v)
    }

    override fun onEvent(event: CatalogEvents<*>) {
        delegate?.onEvent(event)
    }

    fun subscribe() {
        disposables.add(requestObservable.subscribe(Consumer {
            delegate = it
            setView(view)
            onStart()
        }, LoadErrorConsumer(this)))
    }

    override fun onRefresh() {
        delegate?.onRefresh()
    }

    override fun onLoadMore() {
        delegate?.onLoadMore()
    }

    override fun onStart() {
        delegate?.onStart()
    }

    override fun onResume() {
        delegate?.onResume()
    }

    override fun onPause() {
        delegate?.onPause()
    }

    override fun onStop() {
        delegate?.onStop()
    }

    override fun destroy() {
        delegate?.destroy()
        // Clearing and then disposing ends the subscription, so a presenter emitted after destroy
        // is never received.
        disposables.clear()
        disposables.dispose()
    }

    override fun hasMore(): Boolean {
        return delegate?.hasMore() ?: false
    }
}
