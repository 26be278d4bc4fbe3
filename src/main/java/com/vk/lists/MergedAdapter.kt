package com.vk.lists

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * Shows several adapters one after another in one RecyclerView (a playlist's header rows, then its tracks).
 * A row's merged position is its adapter's start position plus its own position there.
 */
class MergedAdapter(private vararg val adapters: RecyclerView.Adapter<RecyclerView.ViewHolder>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The merged position of the given adapter's first row. */
    fun getStartPosition(adapter: RecyclerView.Adapter<*>): Int {
        var start = 0
        for (a in adapters) {
            if (a === adapter) return start
            start += a.itemCount
        }
        return -1
    }

    /** Tells the RecyclerView a row moved from one merged position to another. */
    fun b(from: Int, to: Int) = notifyItemMoved(from, to)

    private fun adapterAt(position: Int): Int {
        var start = 0
        adapters.forEachIndexed { i, a ->
            if (position < start + a.itemCount) return i
            start += a.itemCount
        }
        throw IndexOutOfBoundsException("position $position of $itemCount")
    }

    override fun getItemCount() = adapters.sumBy { it.itemCount }

    /** The (adapter index, that adapter's own type) pair of each view type, by view type, so each adapter gets back its own holders. */
    private val viewTypes = ArrayList<Pair<Int, Int>>()

    override fun getItemViewType(position: Int): Int {
        val i = adapterAt(position)
        val type = i to adapters[i].getItemViewType(position - getStartPosition(adapters[i]))
        return viewTypes.indexOf(type).takeIf { it >= 0 } ?: viewTypes.size.also { viewTypes.add(type) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            viewTypes[viewType].let { (i, type) -> adapters[i].onCreateViewHolder(parent, type) }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val i = adapterAt(position)
        adapters[i].onBindViewHolder(holder, position - getStartPosition(adapters[i]))
    }
}
