/*
 * The behaviour finds rows from the label's bounds, compares item ids to decide on rebinding, and
 * flips the sticky flag off the old row before on the new one.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.stickydate

import android.graphics.Rect

/** The list side of the sticky date header: its rows, their places, and which date row is stuck. */
interface StickyDateListController {
    fun getItemId(position: Int): Long
    fun getItemBounds(position: Int, out: Rect): Boolean
    fun setSticky(position: Int, isDateSticky: Boolean)
    /** The row at the top of [bounds], or -1. */
    fun findTopPosition(bounds: Rect): Int
    /** The date row that [bounds] overlaps, or -1. */
    fun findStickyPosition(bounds: Rect): Int
}
