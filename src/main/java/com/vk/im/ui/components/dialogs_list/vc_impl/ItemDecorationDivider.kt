/*
 * Draws a one-pixel line over the bottom pixel row of each attached child, across the child's
 * width. Its colour is read once from resources when the decoration is built.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import com.vk.im.ui.R

/** A thin line under each row of the dialogs list but the last. */
class ItemDecorationDivider(context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = context.resources.getColor(R.color.vkim_dialogs_divider) }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Loops over attached children, not adapter items; with no children, 0 until -1 is empty
        // and nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            c.drawRect(child.left.toFloat(), child.bottom - 1f, child.right.toFloat(), child.bottom.toFloat(), paint)
        }
    }
}
