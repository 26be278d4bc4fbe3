/*
 * Sums vertical scroll deltas within one direction and, once past the threshold, calls the up or
 * down hook on every further scroll.
 */
package com.vk.im.ui.utils.recycler

import android.support.v7.widget.RecyclerView

/**
 * Tells of scrolls up or down once their distance in one direction has passed [threshold]; [first] is true for
 * the first report of a run in one direction.
 */
abstract class OnThresholdSumScrollListener(private val threshold: Int) : RecyclerView.OnScrollListener() {
    private var sum = 0
    private var lastDirection = 0

    abstract fun onScrollUp(first: Boolean)

    abstract fun onScrollDown(first: Boolean)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy == 0) return
        // A change of direction restarts the sum. E.g. threshold 50: dy 20, 20, 20 reports down,
        // first, at 60; a following -10 resets the sum and reports nothing.
        if ((dy > 0) != (sum > 0)) sum = 0
        sum += dy
        if (Math.abs(sum) < threshold) return
        val direction = if (sum > 0) 1 else -1
        // First only when the reported direction differs from the last reported one, so a short
        // reversal below the threshold keeps first false.
        val first = direction != lastDirection
        lastDirection = direction
        if (direction > 0) onScrollDown(first) else onScrollUp(first)
    }
}
