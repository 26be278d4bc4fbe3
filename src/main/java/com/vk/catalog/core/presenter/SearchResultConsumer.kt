/*
 * Feeds each page of search results into the presenter's section and, by appending, into its shown
 * rows. When reset is set, presenter.clear runs first, before either of them is touched.
 */
package com.vk.catalog.core.presenter

import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.Section
import com.vk.lists.PaginationHelper
import io.reactivex.functions.Consumer

/** A page of search results: the first ([reset]) replaces those shown, the next ones are added. */
internal class SearchResultConsumer<S : Section<B>, B : Block>(private val presenter: SearchPresenter<S, B>, private val reset: Boolean,
                                                              private val helper: PaginationHelper) : Consumer<S> {
    override fun accept(result: S) {
        if (reset) presenter.clear()
        presenter.getSection().addBlocks(result.getBlocks())
        presenter.buildItems(result.getBlocks(), true)
    }
}
