/*
 * On every scroll callback it forwards only the index of the first visible row, and ignores the
 * visible and total counts and the scroll state changes.
 */
package com.vk.wall

import android.widget.AbsListView

/** Tells the comments screen the first comment in sight as its list scrolls. */
internal class PaginationScrollListener(private val view: CommentsListContract.CommentsListView<*>) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(list: AbsListView?, scrollState: Int) {}

    override fun onScroll(list: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) =
        view.onCommentsPageChanged(firstVisibleItem)
}
