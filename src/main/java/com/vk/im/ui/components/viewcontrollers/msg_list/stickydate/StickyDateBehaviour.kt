/*
 * Each update reads the label's bounds, asks the list which row lies under them, and keeps two
 * pieces of state in step: the id of the row the label was last bound to, and the one date row
 * marked sticky. The list's scroll hook calls onScroll. Code that changes row content calls
 * update(true), so the label rebinds even when the top row's id is unchanged.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.stickydate

import android.graphics.Rect

/**
 * Keeps the floating date label on the day of the row under it: the label shows the top row's date
 * (rebound when that row changes, or always when forced), and a date row under the label is marked
 * sticky (the label stands in for it). With no row under the label, the label hides.
 */
class StickyDateBehaviour(
        private val labelController: StickyDateLabelController,
        private val listController: StickyDateListController
) {
    private val bounds = Rect()
    /**
     * Cleared on an empty list, so the next row found never matches and the label always rebinds.
     */
    private var topItemId = NO_ID
    private var stickyPosition = -1

    fun onScroll() = update(false)

    fun update(force: Boolean) {
        labelController.getBounds(bounds)
        val top = listController.findTopPosition(bounds)
        if (top < 0) {
            topItemId = NO_ID
            setStickyPosition(-1)
            labelController.setVisible(false)
            return
        }
        val itemId = listController.getItemId(top)
        if (force || itemId != topItemId) {
            topItemId = itemId
            labelController.bind(top)
        }
        setStickyPosition(listController.findStickyPosition(bounds))
        labelController.setVisible(true)
    }

    private fun setStickyPosition(position: Int) {
        // Equal positions return at once, so setSticky runs only on change: moving from 3 to 5
        // unmarks 3, then marks 5.
        if (position == stickyPosition) return
        if (stickyPosition >= 0) listController.setSticky(stickyPosition, false)
        if (position >= 0) listController.setSticky(position, true)
        stickyPosition = position
    }

    private companion object {
        const val NO_ID = Long.MIN_VALUE
    }
}
