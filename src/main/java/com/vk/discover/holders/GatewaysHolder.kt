/*
 * Shows a discover block's gateways: getItems hands the block's gateway list to the base holder,
 * null when the block or its list is null, and createItemHolder makes a GatewayHolder, which shows
 * one gateway's title in the same row layout as an article.
 */
package com.vk.discover.holders

import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.discover.Gateway

/** The gateways block: one row a gateway, with its title. */
class GatewaysHolder(container: ViewGroup) : GroupItemsHolder<Gateway, GatewaysHolder.GatewayHolder>(container, 0) {

    override fun getItems(item: DiscoverItem?): List<Gateway>? = item?.gateways

    override fun createItemHolder(parent: ViewGroup) = GatewayHolder(parent)

    class GatewayHolder(parent: ViewGroup) : RecyclerHolder<Gateway>(R.layout.discover_item_row, parent) {
        private val title: TextView = itemView.findViewById(R.id.discover_item_title)

        override fun bind(item: Gateway?) {
            title.text = item?.title
        }
    }
}
