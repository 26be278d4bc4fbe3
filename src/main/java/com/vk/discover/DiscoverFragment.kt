/*
 * Shows discover blocks in a paginated list inside a SwipeRefreshLayout. GatewaysPresenter drives
 * the screen: refresh when the view is created and onRefresh on a pull, with its view callbacks
 * posting changes through ThreadUtils. Scrolling asks ImagePreloader for the positions just past
 * the last visible one, and the pagination helper reads the shown count from a volatile field.
 */
package com.vk.discover

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.o.GetGateways
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ThreadUtils
import com.vk.discover.a.GatewaysContract
import com.vk.discover.b.GatewaysPresenter
import com.vk.discover.holders.ArticlesHolder1
import com.vk.discover.holders.GatewaysHolder
import com.vk.dto.discover.DiscoverItem
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SimpleAdapter
import com.vk.lists.bindPaginationHelper
import com.dalsaza.lite.ui.holder.RecyclerHolder

/**
 * The discover screen: its blocks, the gateways first (GatewaysPresenter keeps them, with the subscription
 * counters, from the cache and the API), pulled down to refresh; images of the next blocks are fetched ahead.
 */
class DiscoverFragment : BaseFragment(), GatewaysContract.GatewaysView {

    val adapter = DiscoverAdapter()
    private val presenter = GatewaysPresenter(this)
    private val preloader = ImagePreloader(this)
    private var refreshLayout: SwipeRefreshLayout? = null
    private var paginatedView: RecyclerPaginatedView? = null
    /**
     * Volatile because showGateways may write it off the main thread while the pagination helper
     * reads it.
     */
    @Volatile
    private var shownCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerPaginatedView(inflater.context)
        list.layoutBuilder(com.vk.lists.AbstractPaginatedView.LayoutType.LINEAR).build()
        list.setAdapter(adapter)
        list.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Reads only a LinearLayoutManager; any other layout manager skips preloading.
                val last = (rv.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
                // Covers up to PRELOAD_COUNT positions after the last visible one: with last at 4
                // and 6 items only 5 is preloaded; if the last item is already visible the range
                // is empty; with -1, meaning nothing is visible, preloading starts from 0.
                for (position in last + 1..minOf(last + PRELOAD_COUNT, adapter.itemCount - 1)) preloader.preloadImageAt(position)
            }
        })
        paginatedView = list
        val refresh = SwipeRefreshLayout(inflater.context)
        refresh.addView(list)
        refresh.setOnRefreshListener { presenter.onRefresh() }
        refreshLayout = refresh
        return refresh
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs for every new view, so a recreated view loads again.
        presenter.refresh()
    }

    /**
     * Tells the presenter first and then drops the views, so runnables still queued by
     * setLoadingVisible or setRefreshing find null and do nothing.
     */
    override fun A_() {
        presenter.onViewDestroyed()
        paginatedView = null
        refreshLayout = null
        super.A_()
    }

    override fun onDestroyed() {
        // The presenter is destroyed before super.onDestroyed runs.
        presenter.onDestroy()
        super.onDestroyed()
    }

    override fun getPaginationHelper(builder: PaginationHelper.PaginationHelperBuilder): PaginationHelper {
        // The gateways given so far are counted at once, though the list shows them a moment later on the main thread.
        builder.setDataInfoProvider(object : PaginationHelper.DataInfoProvider {
            override fun getDataCount() = shownCount
        })
        val view = paginatedView
        // With no list, for example after A_ has dropped it, the helper is built without binding
        // to a view.
        return if (view != null) builder.bindPaginationHelper(view) else builder.build()
    }

    // The presenter calls these from the threads its loads end on; the views change on the main thread.
    override fun showGateways(result: GetGateways.Result) {
        shownCount = result.gateways.size
        showItems(result)
    }

    private fun showItems(result: GetGateways.Result) = ThreadUtils.runOnUiThread(Runnable {
        // Each result replaces the whole list with a single GATEWAYS block.
        adapter.setItems(listOf(DiscoverItem(DiscoverItem.Template.GATEWAYS, gateways = result.gateways)))
    })

    /**
     * setLoadingVisible and setRefreshing both drive the same spinner, and the last one to run
     * wins.
     */
    override fun setLoadingVisible(visible: Boolean) = ThreadUtils.runOnUiThread(Runnable {
        refreshLayout?.isRefreshing = visible
    })

    override fun setRefreshing(refresh: Boolean) = ThreadUtils.runOnUiThread(Runnable {
        refreshLayout?.isRefreshing = refresh
    })

    /** The blocks, each by its template's holder: gateways, articles, or the block's title alone. */
    class DiscoverAdapter : SimpleAdapter<DiscoverItem, RecyclerHolder<DiscoverItem>>() {
        // The view type is read from DiscoverTemplateSwitchMap's $EnumSwitchMapping$0 at the
        // template's ordinal.
        override fun getItemViewType(position: Int) = DiscoverTemplateSwitchMap.`$EnumSwitchMapping$0`[getItemAt(position).template.ordinal]

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder<DiscoverItem> = when (viewType) {
            // Type 1 gets GatewaysHolder; every other type gets ArticlesHolder1.
            1 -> GatewaysHolder(parent)
            else -> ArticlesHolder1(parent)
        }

        override fun onBindViewHolder(holder: RecyclerHolder<DiscoverItem>, position: Int) = holder.bindData(getItemAt(position))
    }

    private companion object {
        /**
         * How many positions past the last visible one are preloaded.
         */
        const val PRELOAD_COUNT = 3
    }
}
