/*
 * Keeps the items in its own ArrayList and sends each change to the registered ListObservers as
 * RecyclerView-style range events. Code that edits list directly must then call the matching
 * notify method itself, as SimpleAdapter does.
 */
package com.vk.lists

import java.util.concurrent.CopyOnWriteArrayList

/** A list of items that tells its observers (the adapters showing it) of every change. */
open class ListDataSet<T> {

    /** Hears the changes of a data set, in RecyclerView.Adapter's terms. */
    interface ListObserver {
        fun onChanged()
        fun onItemRangeChanged(start: Int, count: Int)
        fun onItemRangeInserted(start: Int, count: Int)
        fun onItemRangeRemoved(start: Int, count: Int)
        fun onItemMoved(from: Int, to: Int)
    }

    val list: ArrayList<T> = ArrayList()

    /**
     * A copy-on-write list lets an observer register during a notification; each notification
     * walks a snapshot of the list.
     */
    private val observers = CopyOnWriteArrayList<ListObserver>()

    fun registerObserver(observer: ListObserver) {
        // Registering the same observer twice keeps a single entry, so it is never told of a
        // change twice.
        observers.addIfAbsent(observer)
    }

    fun size() = list.size

    fun getItemAt(position: Int): T = list[position]

    operator fun get(position: Int): T = list[position]

    fun indexOf(item: T) = list.indexOf(item)

    /** Replaces the items; null clears them. */
    open fun setItems(newItems: MutableList<out T>?) {
        list.clear()
        if (newItems != null) list.addAll(newItems)
        // A full replace is reported as one onChanged, so observers redraw everything instead of
        // getting ranges.
        notifySetItems()
    }

    fun add(item: T) = appendItems(listOf(item))

    open fun appendItems(items: List<T>) {
        // The insert starts at the old end: with 10 items, appending 3 reports an insert at 10
        // with a count of 3.
        val start = list.size
        list.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    open fun clearItems() {
        list.clear()
        notifySetItems()
    }

    fun notifySetItems() = observers.forEach { it.onChanged() }

    fun notifyItemRangeChanged(start: Int, count: Int) = observers.forEach { it.onItemRangeChanged(start, count) }

    fun notifyItemRangeInserted(start: Int, count: Int) = observers.forEach { it.onItemRangeInserted(start, count) }

    fun notifyItemRangeRemoved(start: Int, count: Int) = observers.forEach { it.onItemRangeRemoved(start, count) }

    fun notifyItemMoved(from: Int, to: Int) = observers.forEach { it.onItemMoved(from, to) }
}
