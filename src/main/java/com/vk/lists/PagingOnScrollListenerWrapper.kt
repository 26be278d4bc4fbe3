/*
 * Adapts a PreloadScrollListener to RecyclerView's scroll callback, passing the list on every
 * scroll and ignoring the deltas.
 */
package com.vk.lists

import android.support.v7.widget.RecyclerView

/** Hands a list's scrolling to a [PreloadScrollListener]. */
class PagingOnScrollListenerWrapper(private val listener: PreloadScrollListener) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = listener.onScrolled(recyclerView)
}
