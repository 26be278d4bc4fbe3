package com.vk.catalog.core.presenter

import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.Section
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A catalog presenter of view [V] over a section [S], loading its pages: the blocks it shows ([buildItems]), its
 * paging, its subscriptions. With a cache, the blocks shown before a search come back when it ends.
 */
abstract class CatalogBasePresenter<V, S : Section<*>>(private val withCache: Boolean) : PaginationHelper.PageLoader<S> {
    private var view: V? = null
    private var paginationHelper: PaginationHelper? = null
    private val disposables = CompositeDisposable()
    val items = ListDataSet<Block>()
    private var cached: List<Block>? = null

    fun getView() = view

    fun setView(view: V?) {
        this.view = view
    }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    fun getPaginationHelper() = paginationHelper

    fun setPaginationHelper(helper: PaginationHelper?) {
        paginationHelper = helper
    }

    fun createPaginationBuilder() = PaginationHelper.builder(this)

    /** The rows shown for [blocks] (kept, when cached, unless appended, as the pages of a search are); [append] adds them to those shown. */
    fun buildItems(blocks: List<Block>, append: Boolean): ListDataSet<Block> {
        if (withCache && !append) cached = ArrayList(blocks)
        if (append) items.appendItems(blocks) else items.setItems(blocks.toMutableList())
        return items
    }

    /** Shows again the blocks kept before the search, if kept. */
    fun restoreState() {
        cached?.let { items.setItems(it.toMutableList()) }
    }

    open fun destroy() = disposables.dispose()
}
