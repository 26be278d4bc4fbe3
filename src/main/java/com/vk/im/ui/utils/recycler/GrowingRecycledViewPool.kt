/*
 * Raises the pool's per-type limit whenever a row given back would exceed it, so no scrapped
 * holder is dropped.
 */
package com.vk.im.ui.utils.recycler

import android.support.v7.widget.RecyclerView

/** A pool of rows that keeps every row given back, however many of one type there are, to reuse them. */
class GrowingRecycledViewPool : RecyclerView.RecycledViewPool() {
    private val kept = HashMap<Int, Int>()

    override fun putRecycledView(scrap: RecyclerView.ViewHolder) {
        val type = scrap.itemViewType
        val count = getRecycledViewCount(type) + 1
        // E.g. five holders of a type are held and a sixth arrives: 6 > 5, so the limit becomes 6
        // before storing it; this class only ever raises it.
        if (count > (kept[type] ?: DEFAULT_MAX)) {
            kept[type] = count
            setMaxRecycledViews(type, count)
        }
        super.putRecycledView(scrap)
    }

    private companion object {
        const val DEFAULT_MAX = 5
    }
}
