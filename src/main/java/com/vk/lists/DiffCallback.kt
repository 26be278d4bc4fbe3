/*
 * Holds copies of an old and a new item list for DiffUtil. setLists must run before the diff,
 * subclasses compare items through oldList and newList, and onDiffCalculated frees both lists
 * afterwards.
 */
package com.vk.lists

import android.support.v7.util.DiffUtil

/** A DiffUtil callback over the old and the new items of a DiffListDataSet. */
abstract class DiffCallback<T> : DiffUtil.Callback() {

    protected var oldList: List<T> = emptyList()
    protected var newList: List<T> = emptyList()

    /** Copies both lists: the data set changes its own list right after the diff. */
    fun setLists(oldItems: List<T>, newItems: List<T>) {
        oldList = ArrayList(oldItems)
        newList = ArrayList(newItems)
    }

    /** Drops the lists once the diff is made. */
    open fun onDiffCalculated() {
        oldList = emptyList()
        newList = emptyList()
    }

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size
}
