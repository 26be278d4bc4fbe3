/*
 * Lists an author's published articles through PaginationHelper, with this fragment as the page
 * loader. loadNext requests a page from articles.getOwnerPublished, and onNewData appends it to
 * the adapter, clearing the adapter first on a reload. Each page also says whether the user is
 * subscribed. The subscribe toggle flips that flag after a successful articles.subscribe. pageView
 * is held only between onCreateView and onDestroyView, so callbacks that arrive later do nothing
 * to the view.
 */
package com.vk.articles.author_page

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.articles.ArticlesGetOwnerPublished
import com.vk.api.articles.ArticlesSubscribe
import com.vk.articles.author_page.holders.ArticleAuthorPageItemHolder
import com.vk.articles.author_page.ui.ArticleAuthorPageRecyclerPaginatedView
import com.vk.core.fragments.BaseFragment
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import io.reactivex.Observable

/**
 * The articles of an author ("owner_id"; the user's own by default), page by page (articles.getOwnerPublished).
 * With none, the page offers to subscribe to the author (or, on the user's own page, to write one); a failed load
 * shows the list's error view with its retry.
 */
class ArticleAuthorPageFragment : BaseFragment(), PaginationHelper.PageLoader<ArticlesGetOwnerPublished.Result> {

    /**
     * Creates one ArticleAuthorPageItemHolder per row and binds it with the item at that position.
     */
    private class Adapter : SimpleAdapter<ArticleAuthorPageItemHolder.Item, ArticleAuthorPageItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ArticleAuthorPageItemHolder(parent)

        override fun onBindViewHolder(holder: ArticleAuthorPageItemHolder, position: Int) = holder.bind(getItemAt(position))
    }

    private val adapter = Adapter()
    private var ownerId = 0
    /**
     * Taken from the latest page loaded and flipped locally after each successful toggle. It stays
     * false until a page arrives.
     */
    private var subscribed = false
    private var pageView: ArticleAuthorPageRecyclerPaginatedView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Falls back to the current user both when owner_id is absent and when there are no
        // arguments at all.
        ownerId = arguments?.getInt("owner_id", VKAccountManager.getCurrent().uid) ?: VKAccountManager.getCurrent().uid
        val view = ArticleAuthorPageRecyclerPaginatedView(inflater.context)
        view.setAdapter(adapter)
        view.toggleSubscription = { // the user's own page offers to write an article: it does not subscribe to itself
            if (ownerId != VKAccountManager.getCurrent().uid) disposeOnDestroy(ArticlesSubscribe(ownerId, !subscribed).toUiObservable().subscribe({
                subscribed = !subscribed
                showSubscribeState()
            }, {}))
        }
        pageView = view
        // From here PaginationHelper calls reload, loadNext and onNewData, with the adapter as its
        // data info provider.
        PaginationHelper.builder(this).setDataInfoProvider(adapter).buildAndBindDelegate(view)
        return view
    }

    override fun onDestroyView() {
        pageView = null
        super.onDestroyView()
    }

    private fun showSubscribeState() = pageView?.setSubscribeState(ownerId == VKAccountManager.getCurrent().uid, subscribed)

    /**
     * A reload, including pull to refresh, is just the first page at offset 0.
     */
    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = loadNext(0, helper)

    /**
     * The page size comes from the helper, so offsets advance in steps of that size.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<ArticlesGetOwnerPublished.Result> =
        ArticlesGetOwnerPublished(ownerId, offset, helper.getPageSize()).toUiObservable()

    override fun onNewData(observable: Observable<ArticlesGetOwnerPublished.Result>, isReload: Boolean, helper: PaginationHelper) {
        // Load errors are ignored here. disposeOnDestroy ties the subscription to the fragment's
        // lifetime.
        disposeOnDestroy(observable.subscribe({ page ->
            if (isReload) adapter.clear()
            subscribed = page.subscribed
            adapter.appendItems(page.map { ArticleAuthorPageItemHolder.Item(it) })
            // The subscribe state is shown only when the list is still empty after appending. It
            // is posted to the view's queue, and nothing happens once pageView is gone.
            if (adapter.itemCount == 0) pageView?.post { showSubscribeState() }
        }, {}))
    }
}
