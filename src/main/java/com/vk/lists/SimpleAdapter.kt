/*
 * Connects a RecyclerView adapter to a ListDataSet by registering an observer at construction that
 * turns every data set event into the matching notify call. Edits made through the data set, or
 * through this adapter's helpers, therefore reach the list. The item count also serves
 * PaginationHelper as the next page's offset.
 */
package com.vk.lists

import android.support.v7.widget.RecyclerView

/** A RecyclerView adapter that shows a ListDataSet and follows its changes. */
abstract class SimpleAdapter<T, VH : RecyclerView.ViewHolder>(val dataSet: ListDataSet<T>) :
        RecyclerView.Adapter<VH>(), PaginationHelper.DataInfoProvider, Iterable<T> {

    /**
     * Without an argument, the adapter gets a new, empty data set of its own.
     */
    constructor() : this(ListDataSet<T>())

    private val observer = object : ListDataSet.ListObserver {
        override fun onChanged() = notifyDataSetChanged()
        override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start, count)
        override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start, count)
        override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start, count)
        override fun onItemMoved(from: Int, to: Int) = notifyItemMoved(from, to)
    }

    init {
        dataSet.registerObserver(observer)
    }

    /** The list the adapter is attached to. */
    var recyclerView: RecyclerView? = null
        private set

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Only the list it was last attached to clears the reference, so a detach from an older
        // list leaves the current one in place.
        if (this.recyclerView === recyclerView) this.recyclerView = null
    }

    override fun getItemCount() = dataSet.size()

    /** Runs [update] on each item that [matches], and redraws those. */
    fun updateItems(matches: (T) -> Boolean, update: (T) -> Unit) {
        dataSet.list.forEachIndexed { i, item ->
            if (matches(item)) {
                update(item)
                // Notified on this adapter directly, not through the data set, so other observers
                // of the same data set are not told.
                notifyItemChanged(i)
            }
        }
    }

    fun getItemAt(position: Int): T = dataSet.getItemAt(position)

    val list: List<T>
        get() = dataSet.list

    fun setItems(items: List<T>?) = dataSet.setItems(items?.toMutableList())

    fun appendItems(items: List<T>) = dataSet.appendItems(items)

    open fun clear() = dataSet.clearItems()

    fun getItem(position: Int): T = getItemAt(position)

    override fun iterator(): Iterator<T> = dataSet.list.iterator()

    fun insertAll(position: Int, items: List<T>) {
        // Notifying through the data set tells every adapter that watches it.
        dataSet.list.addAll(position, items)
        dataSet.notifyItemRangeInserted(position, items.size)
    }

    fun prependAll(items: List<T>) = insertAll(0, items)

    fun prepend(item: T) = insertAll(0, listOf(item))

    /** Puts [items] in place of the rows from [position] on. */
    fun updateRange(position: Int, items: List<T>) {
        // Replaces rows in place; the whole range must lie within the current rows, because
        // setting past the list's size throws.
        items.forEachIndexed { i, item -> dataSet.list[position + i] = item }
        dataSet.notifyItemRangeChanged(position, items.size)
    }

    fun removeRange(start: Int, count: Int) {
        // Clearing the subList removes the rows from the backing list in one step.
        dataSet.list.subList(start, start + count).clear()
        dataSet.notifyItemRangeRemoved(start, count)
    }

    /** Swaps two rows in place; the caller tells the adapter the list is attached to (PlaylistDragCallback). */
    fun swapItems(from: Int, to: Int) = java.util.Collections.swap(dataSet.list, from, to)

    /**
     * PaginationHelper uses this count as the next page's offset and in its end check.
     */
    override fun getDataCount() = dataSet.size()
}
