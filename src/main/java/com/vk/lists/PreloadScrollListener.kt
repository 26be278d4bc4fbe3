/*
 * Remembers the highest position already preloaded. On each scroll it asks for every position past
 * that one, up to the look-ahead limit, so no position is requested twice.
 */
package com.vk.lists

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/** As a list scrolls, asks [callback] to preload the items up to [count] positions past the last one visible. */
class PreloadScrollListener(private val count: Int, private val callback: PreloadCallback) {
    private var preloadedTo = -1

    fun onScrolled(recyclerView: RecyclerView) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val total = recyclerView.adapter?.itemCount ?: return
        // Example: with the last visible row at 4, a count of 5 and 100 items, positions up to 9
        // are asked for, starting after the last one already preloaded.
        val last = Math.min(total - 1, lm.findLastVisibleItemPosition() + count)
        while (preloadedTo < last) callback.preloadImageAt(++preloadedTo)
    }
}
