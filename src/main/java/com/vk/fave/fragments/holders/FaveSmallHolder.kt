package com.vk.fave.fragments.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.newsfeed.holders.BaseNewsEntryHolder

/** The size of a fave's row: small, big or square. */
enum class FaveSmallSize { SMALL, BIG, SQUARE }

/** A fave's row: its title. */
class FaveSmallHolder(parent: ViewGroup, size: FaveSmallSize) : BaseNewsEntryHolder<FaveEntry>(TextView(parent.context), parent) {

    init {
        val padding = Screen.dp(if (size == FaveSmallSize.SMALL) 12 else 16)
        itemView.setPadding(padding, padding, padding, padding)
    }

    override fun bind(item: FaveEntry) {
        (itemView as TextView).text = item.getFaveItem().title
    }
}
