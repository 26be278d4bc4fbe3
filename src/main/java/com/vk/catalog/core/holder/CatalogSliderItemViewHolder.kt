/*
 * Hosts a nested list of child blocks inside one catalog row, rendered by a BlockRecyclerAdapter
 * over dataSet with a shared view pool and factory. The layout manager passed in is installed
 * once, and its original span count is remembered so each bind can lower the span to the item's
 * value but never raise it above that original. A preload scroll listener driven by
 * SliderPreloadCallback watches scrolling. Each bind either refreshes the current items in place
 * or replaces them and scrolls back to the start.
 */
package com.vk.catalog.core.holder

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.catalog.core.R
import com.vk.catalog.core.adapter.BlockRecyclerAdapter
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.BlockLayout
import com.vk.lists.ListDataSet
import com.vk.lists.PagingOnScrollListenerWrapper
import com.vk.lists.PreloadCallback
import com.vk.lists.PreloadScrollListener

class CatalogSliderItemViewHolder(clickListener: View.OnClickListener,
                                  parent: ViewGroup,
                                  recyclerViewPool: RecyclerView.RecycledViewPool,
                                  factory: CatalogViewHolderFactory,
                                  layoutManager: RecyclerView.LayoutManager)
    : CatalogViewHolder<Block>(R.layout.catalog_slider_item_view, parent) {

    internal val dataSet = ListDataSet<Block>()
    private val adapter = BlockRecyclerAdapter(clickListener, factory, dataSet)

    /**
     * Span count at construction time; it is 0 when the layout manager is not a grid, and then the
     * span branch in bind never runs.
     */
    private val spanCount = (layoutManager as? GridLayoutManager)?.spanCount ?: 0

    private val recyclerView: RecyclerView = itemView.findViewById(R.id.paginated_list)

    private val preloadCallback: PreloadCallback = SliderPreloadCallback(this, factory)

    init {
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.addOnScrollListener(PagingOnScrollListenerWrapper(PreloadScrollListener(10, preloadCallback)))
        recyclerView.setRecycledViewPool(recyclerViewPool)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setAdapter(adapter)
    }

    override fun bind(item: Block) {
        super.bind(item)

        val layout = (item as? BlockLayout)?.getLayout() ?: BlockLayout.Layout.SLIDER

        adapter.setLayout(layout)
        val lm = recyclerView.getLayoutManager()
        if (lm is GridLayoutManager) {
            // With spanCount 3, an item span of 2 gives 2, an item span of 0 gives 1 through max,
            // and an item span of 5 is capped at 3.
            if (item.getSpanCount() < spanCount) {
                lm.spanCount = Math.max(1, item.getSpanCount())
            } else {
                lm.spanCount = spanCount
            }
        }

        // Same blocks already shown: refresh them in place instead of replacing the list
        if (dataSet.size() == item.getBlocks().size) {
            val dataSetFirst = dataSet.list.firstOrNull()?.getId()
            val blockFirst = item.getBlocks().firstOrNull()?.getId()
            if (dataSetFirst == blockFirst) {
                dataSet.notifyItemRangeChanged(0, dataSet.size())
                return
            }
        }

        dataSet.setItems(item.getBlocks())
        recyclerView.scrollToPosition(0)
    }

    companion object
}
