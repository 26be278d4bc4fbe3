/*
 * Wraps an adapter and adds at most one footer row holding a centered ProgressBar. The wrapped
 * rows keep their own positions, and the footer is always the last row. Every change to the
 * wrapped adapter is passed on, so the outer list stays in step with it.
 */
package com.vk.lists

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The rows of [wrappedAdapter] and, while more pages load, one footer row with a progress mark after them.
 */
class PaginatedRecyclerAdapter<VH : RecyclerView.ViewHolder>(val wrappedAdapter: RecyclerView.Adapter<VH>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var footer = false

    init {
        // Wrapped positions equal outer positions, so ranges pass through unchanged; a moved range
        // is reported as a full change instead.
        wrappedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start, count)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start, count)
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyDataSetChanged()
        })
    }

    fun hasFooter() = footer

    /** Shows or hides the footer row. */
    fun setFooter(show: Boolean) {
        // Asking for the state already shown does nothing, so an insert or remove is never
        // reported twice.
        if (show == footer) return
        footer = show
        // The footer sits right after the wrapped rows: with 10 wrapped rows, it is inserted or
        // removed at position 10.
        if (show) notifyItemInserted(wrappedAdapter.itemCount) else notifyItemRemoved(wrappedAdapter.itemCount)
    }

    override fun getItemCount() = wrappedAdapter.itemCount + if (footer) 1 else 0

    /**
     * Only the footer can sit at the wrapped count, because that position exists only while the
     * footer is shown.
     */
    override fun getItemViewType(position: Int) =
        if (position == wrappedAdapter.itemCount) FOOTER_TYPE else wrappedAdapter.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != FOOTER_TYPE) return wrappedAdapter.onCreateViewHolder(parent, viewType)
        val frame = FrameLayout(parent.context)
        frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        frame.addView(ProgressBar(parent.context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return object : RecyclerView.ViewHolder(frame) {}
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer holder has nothing to bind, so only wrapped positions are passed on. The cast
        // holds because every non-footer holder comes from the wrapped adapter.
        if (position < wrappedAdapter.itemCount) wrappedAdapter.onBindViewHolder(holder as VH, position)
    }

    private companion object {
        /**
         * A wrapped adapter's own rows must not use Int.MIN_VALUE as a view type, since it marks
         * the footer.
         */
        const val FOOTER_TYPE = Int.MIN_VALUE
    }
}
