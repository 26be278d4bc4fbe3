package com.vk.newsfeed.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * A row of the feed list that shows one part (header, text, an attachment...) of a feed entry: bindItem keeps the
 * row's display item and binds its entry; the holder listener hears each bind.
 */
abstract class BaseNewsEntryHolder<T : NewsEntry>(view: View, @JvmField val parent: ViewGroup) : RecyclerHolder<T>(view) {

    constructor(layoutId: Int, parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(layoutId, parent, false), parent)

    /** Hears the rows bound, with the display item each shows. */
    interface HolderListener {
        fun onHolderBound(holder: BaseNewsEntryHolder<*>, item: PostDisplayItem)
    }

    /** The display item bound last. */
    var displayItem: PostDisplayItem? = null
        private set

    private var holderListener: HolderListener? = null

    fun setHolderListener(listener: HolderListener?) {
        holderListener = listener
    }

    fun bindItem(item: PostDisplayItem) = bindDisplayItem(item)

    @Suppress("UNCHECKED_CAST")
    open fun bindDisplayItem(item: PostDisplayItem) {
        displayItem = item
        bindData(item.entry as T)
        holderListener?.onHolderBound(this, item)
    }
}
