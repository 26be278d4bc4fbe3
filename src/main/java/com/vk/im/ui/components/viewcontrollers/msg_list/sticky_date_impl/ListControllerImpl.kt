/*
 * Answers the sticky date logic's questions about the message list from the RecyclerView's
 * attached children, its LinearLayoutManager and the MsgListAdapter. Bounds come from decorated
 * edges, so item decorations are included, while ids and the sticky flag go straight to the
 * adapter. Both find methods walk children in index order, skip views wholly above the given
 * bounds and give up with -1 at the first view wholly below them.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.sticky_date_impl

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.stickydate.StickyDateListController

class ListControllerImpl(private val rv: RecyclerView,
                         private val llm: LinearLayoutManager,
                         private val adapter: MsgListAdapter) : StickyDateListController {

    private fun getViewBounds(view: View, out: Rect) {
        out.set(
                llm.getDecoratedLeft(view),
                llm.getDecoratedTop(view),
                llm.getDecoratedRight(view),
                llm.getDecoratedBottom(view))
    }

    private fun isAboveBounds(view: View, bounds: Rect): Boolean {
        // Strict comparison: a view whose bottom equals bounds.top, for example both 100, still
        // counts as overlapping.
        return llm.getDecoratedBottom(view) < bounds.top
    }

    private fun isBelowBounds(view: View, bounds: Rect): Boolean {
        return llm.getDecoratedTop(view) > bounds.bottom
    }

    private fun isDateAt(position: Int): Boolean {
        // A null entry compares unequal to true, so a missing entry is not treated as a date.
        return adapter.getEntryAt(position)?.isDate() == true
    }

    override fun getItemId(position: Int): Long {
        return adapter.getStableId(position)
    }

    /**
     * Returns false and leaves out unchanged when llm.findViewByPosition gives no view for the position.
     */
    override fun getItemBounds(position: Int, out: Rect): Boolean {
        val view = llm.findViewByPosition(position) ?: return false
        getViewBounds(view, out)
        return true
    }

    override fun setSticky(position: Int, isDateSticky: Boolean) {
        adapter.setDateSticky(position, isDateSticky)
    }

    override fun findTopPosition(bounds: Rect): Int {
        // Relies on child index order running top to bottom; with no children the loop is skipped
        // and -1 is returned.
        for (i in 0..rv.childCount - 1) {
            val view = rv.getChildAt(i)
            if (isAboveBounds(view, bounds)) {
                continue
            }
            if (isBelowBounds(view, bounds)) {
                return -1
            }
            // Adapter position of the first overlapping child, which can itself be -1 for a child
            // that has no adapter position.
            return rv.getChildAdapterPosition(view)
        }
        return -1
    }

    override fun findStickyPosition(bounds: Rect): Int {
        for (i in 0..rv.childCount - 1) {
            val view = rv.getChildAt(i)
            if (isAboveBounds(view, bounds)) {
                continue
            }
            if (isBelowBounds(view, bounds)) {
                return -1
            }
            val position = rv.getChildAdapterPosition(view)
            // Overlapping non-date children are skipped, so this yields the first date item inside
            // the bounds.
            if (isDateAt(position)) {
                return position
            }
        }
        return -1
    }
}
