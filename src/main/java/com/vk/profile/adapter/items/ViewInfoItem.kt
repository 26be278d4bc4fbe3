/*
 * Wraps a view built by other code as an info row: the caller picks its view type, and the holder
 * it makes shows that very view and binds nothing.
 */
package com.vk.profile.adapter.items

import android.view.ViewGroup
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.profile.adapter.BaseInfoItem

/** A row that shows a view made elsewhere (e.g. the story selector). */
class ViewInfoItem(private val view: android.view.View) : BaseInfoItem() {
    /**
     * 0 until setViewType is called.
     */
    private var type = 0
    override val viewType: Int
        get() = type

    fun setViewType(viewType: Int) {
        type = viewType
    }

    override fun createViewHolder(group: ViewGroup) = object : RecyclerHolder<ViewInfoItem>(view) {
        override fun bind(item: ViewInfoItem) {}
    }
}
