/*
 * Compares the new and old bottom edges on each layout pass. Only a shrink while the fragment
 * reports active pagination scrolls toward the end; a grow or an unchanged height does nothing.
 */
package com.vk.wall

import android.view.View

/** When the comments screen gets shorter (the keyboard opened) while read from its bottom, the last comment stays in sight. */
internal class LayoutChangeListener(private val fragment: BaseCommentsFragment<*>) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (bottom < oldBottom && fragment.isPaginationActive()) fragment.scrollToPositionWithOffset(Int.MAX_VALUE)
    }
}
