/*
 * Holds items for ListDataSet; with a DiffCallback set, replacing items computes a DiffUtil diff
 * and forwards its range updates, otherwise the list is swapped with one whole-set notification.
 */
package com.vk.lists

import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback

class DiffListDataSet<T> : ListDataSet<T>(), ListUpdateCallback {
    private var callback: DiffCallback<T>? = null

    fun setCallback(callback: DiffCallback<T>?) {
        this.callback = callback
    }

    override fun setItems(newItems: MutableList<out T>?) {
        // A null list empties the set.
        if (newItems == null) {
            clearItems()
            return
        }

        callback?.let {
            // The diff is computed while list still holds the old items, and dispatched only after
            // the new items are in, so observers read the updated list.
            val oldItems = list
            it.setLists(oldItems, newItems)
            val result = DiffUtil.calculateDiff(it)
            it.onDiffCalculated()
            list.clear()
            list.addAll(newItems)
            // Updates arrive at the ListUpdateCallback methods below, each mapped to the matching
            // notify call.
            result.dispatchUpdatesTo(this)
            return
        }

        // No callback
        list.clear()
        list.addAll(newItems)
        notifySetItems()
    }

    override fun clearItems() {
        // The size is read before clearing, so the removal covers every former item; an empty list
        // reports a range of 0.
        val size = list.size
        list.clear()
        notifyItemRangeRemoved(0, size)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        notifyItemRangeChanged(position, count)
    }

    override fun onInserted(position: Int, count: Int) {
        notifyItemRangeInserted(position, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onRemoved(position: Int, count: Int) {
        notifyItemRangeRemoved(position, count)
    }
}
