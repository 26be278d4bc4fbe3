/*
 * Adapts a ListDataSet of blocks to a RecyclerView. An observer registered at construction turns
 * each data set change into the matching notify call, so only the touched rows are redrawn. The
 * factory decides each row's view type and creates its holder, and the holder binds the block at
 * its position.
 */
package com.vk.catalog.core.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.catalog.core.holder.CatalogViewHolder
import com.vk.catalog.core.holder.CatalogViewHolderFactory
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.BlockLayout
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper

/** Shows the blocks of [dataSet], each by the row the factory makes for it, laid out as a slider or a grid. */
class BlockRecyclerAdapter(private val clickListener: View.OnClickListener, private val factory: CatalogViewHolderFactory,
                           private val dataSet: ListDataSet<Block>) : RecyclerView.Adapter<CatalogViewHolder<Block>>(), PaginationHelper.DataInfoProvider {
    var layout = BlockLayout.Layout.SLIDER
        private set

    init {
        dataSet.registerObserver(object : ListDataSet.ListObserver {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start, count)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start, count)
            override fun onItemMoved(from: Int, to: Int) = notifyItemMoved(from, to)
        })
    }

    /**
     * Only stores the layout; changing it redraws no rows by itself.
     */
    fun setLayout(layout: BlockLayout.Layout) {
        this.layout = layout
    }

    override fun getItemCount() = dataSet.size()

    /**
     * Returns the same count as getItemCount, because there are no header or footer rows;
     * PaginationHelper reads this one.
     */
    override fun getDataCount() = dataSet.size()

    override fun getItemViewType(position: Int) = factory.getViewType(dataSet.getItemAt(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = factory.create(parent, viewType, clickListener)

    /**
     * Every holder is typed to Block, so each block kind binds through the one bind method.
     */
    override fun onBindViewHolder(holder: CatalogViewHolder<Block>, position: Int) = holder.bind(dataSet.getItemAt(position))
}
