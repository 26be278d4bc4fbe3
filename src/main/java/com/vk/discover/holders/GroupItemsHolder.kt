/*
 * Base holder for a discover card made of a title and a vertical child list; subclasses choose
 * which items of the DiscoverItem to show and how each row is built. Binding clears the inner
 * adapter, fills it from getItems and hides the title when it is blank. The inner adapter hands
 * row creation back to the subclass.
 */
package com.vk.discover.holders

import android.support.design.R
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.discover.DiscoverItem
import com.vk.lists.SimpleAdapter
import com.dalsaza.lite.ui.holder.RecyclerHolder
import me.grishka.appkit.utils.V

abstract class GroupItemsHolder<ItemType, ItemHolder : RecyclerHolder<ItemType>>(group: ViewGroup, horizontalPadding: Int) : BaseDiscoverHolder(2131493129, group) {

    private val adapter = ItemAdapter()
    private val recyclerView: RecyclerView = itemView.findViewById(2131364157)
    private val titleView: TextView = this.itemView.findViewById(R.id.text)

    override fun bind(item: DiscoverItem?) {
        // Clearing first means a null items list leaves a recycled card empty rather than showing
        // the previous item's rows.
        adapter.clear()
        getItems(item)?.let(this.adapter::setItems)
        val title = item?.title
        titleView.text = title

        // Null and empty titles both collapse the title view.
        this.titleView.setVisibility(if (title.isNullOrEmpty()) View.GONE else View.VISIBLE)
    }

    abstract fun getItems(item: DiscoverItem?): List<ItemType>?

    abstract fun createItemHolder(parent: ViewGroup): ItemHolder

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = this.adapter
        // The inner list does not take part in nested scrolling with its parent.
        recyclerView.isNestedScrollingEnabled = false
        itemView.setPadding(this.itemView.paddingLeft, this.itemView.paddingTop, this.itemView.paddingRight, (horizontalPadding + V.a(4.0f)))
    }

    private inner class ItemAdapter : SimpleAdapter<ItemType, ItemHolder>() {
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bindData(this.getItemAt(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return this@GroupItemsHolder.createItemHolder(parent)
        }
    }
}
