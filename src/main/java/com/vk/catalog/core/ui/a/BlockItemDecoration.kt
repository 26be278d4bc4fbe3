/*
 * Spaces catalog list items grouped into blocks and draws separator lines under them, asking the
 * DecoratedAdapter wrapped by the list's PaginatedRecyclerAdapter about each position.
 * getItemOffsets reserves top and bottom space from the item padding and the first, middle or last
 * separator sizes. onDraw repeats the same block-end spacing to place each separator line inside
 * that space. The paginated footer is left undecorated.
 */
package com.vk.catalog.core.ui.a

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.catalog.core.R
import com.vk.catalog.core.adapter.DecoratedAdapter
import com.vk.core.util.getColorCompat
import com.vk.core.util.getDimenPixelSize
import com.vk.lists.PaginatedRecyclerAdapter

internal class BlockItemDecoration : RecyclerView.ItemDecoration
{
    // All sizes are pixel values read once from resources in the constructor.
    private val separatorHeight: Int
    private val firstItemSeparator: Int
    private val middleItemSeparator: Int
    private val lastItemSeparator: Int
    private val paint: Paint

    constructor(context: Context)
    {
        separatorHeight = context.getDimenPixelSize(R.dimen.separator_height)
        firstItemSeparator = context.getDimenPixelSize(R.dimen.separator_first_item)
        middleItemSeparator = context.getDimenPixelSize(R.dimen.separator_middle_item)
        lastItemSeparator = context.getDimenPixelSize(R.dimen.separator_last_item)

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = context.getColorCompat(R.color.separator_common)
    }

    // With a footer the last position is excluded, e.g. itemCount 11 decorates positions 0 to 9.
    private fun isDecoratedPosition(adapter: PaginatedRecyclerAdapter<*>, position: Int): Boolean
    {
        return if (adapter.hasFooter())
        {
            position < adapter.itemCount - 1
        }
        else
        {
            true
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        val p = parent.getChildAdapterPosition(view)
        val pagAdapter = parent.adapter as? PaginatedRecyclerAdapter<*>
        val adapter = pagAdapter?.wrappedAdapter as? DecoratedAdapter

        if (adapter == null || pagAdapter == null || !isDecoratedPosition(pagAdapter, p))
        {
            // пропускаем

            outRect.setEmpty()
            return
        }

        // The pagination adapter's position is passed unchanged to the wrapped adapter.
        val item = adapter.getItemPadding(p)
        val first = p == 0
        val last = p == parent.adapter!!.itemCount - 1
        val start = adapter.isBlockStart(p)
        val end = adapter.isBlockEnd(p)
        // Extra top space applies only to the first item in the whole list.
        val s = if (first) firstItemSeparator else 0

        if (adapter.hasBlockPadding(p))
        {
            // границы ячейки и границы блока

            val e = item.bottom + (if (last) lastItemSeparator else middleItemSeparator)
            // Room for the line that onDraw paints below the item.
            val b = if (adapter.hasSeparator(p)) separatorHeight else 0

            // A single item gets both the top and the bottom spacing; a block start gets top only,
            // dropping item.top when it is first in the list; a block end gets bottom only; middle
            // items get only the separator room.
            if (start && end)
            {
                // одиночный элемент

                outRect.set(0, item.top + s, 0, e + b)
            }
            else if (start)
            {
                // начало блока

                outRect.set(0, (if (first) 0 else item.top) + s, 0, b)
            }
            else if (end)
            {
                // конец блока

                outRect.set(0, 0, 0, e + b)
            }
            else
            {
                // продолжение блока

                outRect.set(0, 0, 0, b)
            }
        }
        else if (start && end)
        {
            // одиночный элемент
            // границы ячейки

            outRect.set(0, s, 0, item.bottom + if (last) 0 else middleItemSeparator)
        }
        else if (end)
        {
            // конец блока

            outRect.set(0, 0, 0, item.bottom + if (last) 0 else middleItemSeparator)
        }
        else
        {
            // при всех остальных условиях отступы рассчитывать не нужно

            outRect.setEmpty()

        }
    }

    // Positions, the footer check and spacing are derived exactly as in getItemOffsets, so each
    // line lands in the space reserved there.
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State)
    {
        val pagAdapter = parent.adapter as? PaginatedRecyclerAdapter<*>
        val adapter = pagAdapter?.wrappedAdapter as? DecoratedAdapter

        if (adapter == null)
        {
            // пропускаем

            return
        }

        for (i in 0 until parent.childCount)
        {
            val child = parent.getChildAt(i)
            val p = parent.getChildAdapterPosition(child)

            // A non-DecoratedAdapter has already returned, so this branch only skips footer
            // positions.
            if (pagAdapter == null || !isDecoratedPosition(pagAdapter, p))
            {
                // пропускаем

                continue
            }

            if (!adapter.hasSeparator(p))
            {
                // разделитель не нужен

                continue
            }

            val item = adapter.getItemPadding(p)
            val end = adapter.isBlockEnd(p)
            val last = p == parent.adapter!!.itemCount - 1
            // Matches e from getItemOffsets, e.g. child bottom 500 with e = 20 starts the line at
            // 520.
            val addTop = if (end) item.bottom + (if (last) lastItemSeparator else middleItemSeparator) else 0

            // The line spans from the item's left padding to the child's right edge and is
            // separatorHeight tall.
            canvas.drawRect(item.left.toFloat(), (child.bottom + addTop).toFloat(), child.right.toFloat(), (child.bottom + addTop + separatorHeight).toFloat(), paint)
        }
    }
}
