/*
 * Adds item offsets in place of real RecyclerView padding: start and end go on every item, mapped
 * to left and right by layout direction, while top goes only on adapter position 0 and bottom only
 * on the last position.
 */
package com.vk.im.ui.utils.d

import android.graphics.Rect
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Позволяет добавить RecycleView несколько паддингов при необходимости.
 * Учитывает rtl
 */
class FakePaddingDecoration(
        private var startPadding: Int = 0,
        private var topPadding: Int = 0,
        private var endPadding: Int = 0,
        private var bottomPadding: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (startPadding > 0 || endPadding > 0) {
            val isLtr = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_LTR
            outRect.left = if (isLtr) startPadding else endPadding
            outRect.right = if (isLtr) endPadding else startPadding
        }
        if (topPadding > 0) {
            val isFirst = parent.getChildAdapterPosition(view) == 0
            outRect.top = if (isFirst) topPadding else 0
        }
        if (bottomPadding > 0) {
            val pos = parent.getChildAdapterPosition(view)
            // A view being removed reports position -1, which pos >= 0 excludes; with no adapter
            // the last index is -1, so no item counts as last.
            val isLast = pos >= 0 && pos == (parent.adapter?.itemCount ?: 0) - 1
            outRect.bottom = if (isLast) bottomPadding else 0
        }
    }

    /**
     * Only stores the value; the RecyclerView has to lay out again or invalidate its item
     * decorations before the new top offset shows.
     */
    fun setTopPadding(padding: Int) {
        topPadding = padding
    }
}
