/*
 * Reserves a 32 dp gap above each row whose adapter position starts a section and draws that
 * section's title inside the gap.
 */
package com.vk.im.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.core.util.Screen

/** Section titles over the list's rows: [sections] gives the adapter position where each starts and its title. */
class SectionsItemDecoration(context: Context, private val sections: Map<Int, String>) : RecyclerView.ItemDecoration() {

    private val height = Screen.dp(32)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x81, 0x8C, 0x99)
        textSize = Screen.dp(14).toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only positions that are keys of the map get the gap; other rows keep their offsets.
        if (parent.getChildAdapterPosition(view) in sections) outRect.top = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Only attached children are walked, so a title scrolls with its row and leaves with
            // it.
            val title = sections[parent.getChildAdapterPosition(child)] ?: continue
            // The baseline sits 10 dp above the row's top, inside the 32 dp gap, and 16 dp from
            // the left edge.
            c.drawText(title, Screen.dp(16).toFloat(), child.top - Screen.dp(10).toFloat(), paint)
        }
    }
}
