/*
 * bindItem records displayItem, casts its entry to T and stores it as item. It then runs onBind,
 * which calls bind by default, and finally tells the holder listener. Subclasses implement bind,
 * and may override onBind or bindDisplayItem to wrap it. item must not be read before the first
 * bind, because it is lateinit.
 */
package com.vk.newsfeed.holders

import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * A row of the feed list that shows one part (header, text, an attachment...) of a feed entry: bindItem keeps the
 * row's display item and binds its entry; the holder listener hears each bind.
 */
abstract class BaseNewsEntryHolder<T : NewsEntry>(view: View, @JvmField val parent: ViewGroup) : RecyclerView.ViewHolder(view) {

    /**
     * Inflates without attaching, because the RecyclerView adds the row itself.
     */
    constructor(layoutId: Int, parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(layoutId, parent, false), parent)

    /** Hears the rows bound, with the display item each shows. */
    interface HolderListener {
        fun onHolderBound(holder: BaseNewsEntryHolder<*>, item: PostDisplayItem)
    }

    companion object {
        /** Sizes the rows to the feed's content width. */
        val layoutHelper = NewsEntryLayoutHelper()
    }

    /** The entry bound last. */
    lateinit var item: T

    /** The display item bound last. */
    var displayItem: PostDisplayItem? = null
        private set

    /** The list the row is in, for tracking ("feed", ...). */
    val ref: String?
        get() = displayItem?.source

    private var holderListener: HolderListener? = null

    val resources: Resources
        get() = itemView.resources

    fun getString(res: Int, vararg args: Any?): String = resources.getString(res, *args)

    fun getParentView() = parent

    fun setHolderListener(listener: HolderListener?) {
        holderListener = listener
    }

    fun bindItem(item: PostDisplayItem) = bindDisplayItem(item)

    @Suppress("UNCHECKED_CAST")
    open fun bindDisplayItem(item: PostDisplayItem) {
        displayItem = item
        // Unchecked: nothing here checks that the entry is really a T.
        val entry = item.entry as T
        this.item = entry
        onBind(entry)
        // The listener is told last, after the row already shows its new entry.
        holderListener?.onHolderBound(this, item)
    }

    protected open fun onBind(item: T) = bind(item)

    abstract fun bind(item: T)
}
