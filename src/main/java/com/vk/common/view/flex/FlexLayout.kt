/*
 * A wrapping row layout whose onMeasure and onLayout walk the children in the same order with the
 * same wrap rule, so the measured size and the placement agree; children that are gone take no
 * space. An optional drag listener becomes every child's long-click listener, sees every touch
 * before the children do, may reorder drawing, and draws an overlay over them.
 */
package com.vk.common.view.flex

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out in rows, left to right, wrapping to a new row when one is full, [spacing]
 * apart. With a [dragListener] its tiles can be dragged to new places (a long press lifts one).
 */
open class FlexLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /** Decides where a dragged tile may go and does the move once it is dropped. */
    abstract class FlexLayoutHelper {
        var dropCallback: DropCallback? = null

        /** The tile at [from] was dropped on [to]; ([x], [y]) is where it was released. */
        abstract fun onDragFinished(from: Int, to: Int, x: Float, y: Float)
    }

    interface DropCallback {
        fun canDrop(from: Int, to: Int): Boolean
    }

    var spacing = 0
        set(value) {
            field = value
            requestLayout()
        }

    var dragListener: FlexLayoutDragListener? = null
        set(value) {
            field = value
            // This covers the children already added, and onViewAdded covers later ones; setting
            // null removes the long-click listener from every child.
            for (i in 0 until childCount) getChildAt(i).setOnLongClickListener(value)
        }

    init {
        // Without this, getChildDrawingOrder below is never consulted.
        isChildrenDrawingOrderEnabled = true
    }

    /** While a tile is dragged it is drawn last, over the others. */
    override fun getChildDrawingOrder(childCount: Int, i: Int): Int =
            dragListener?.adjustForDraggedIndex(childCount, i) ?: i

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        dragListener?.let { child.setOnLongClickListener(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // With no width limit, every child stays on one row.
        val maxRowWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else width - paddingLeft - paddingRight
        var x = 0
        var rowHeight = 0
        var height = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 test keeps a child wider than the row on a row of its own instead of
            // wrapping before the first child. Example: with a row width of 100, spacing 8 and
            // children of width 60 and 50, x is 68 after the first child, and 68 + 50 > 100, so
            // the second child starts a new row.
            if (x > 0 && x + child.measuredWidth > maxRowWidth) {
                height += rowHeight + spacing
                x = 0
                rowHeight = 0
            }
            x += child.measuredWidth + spacing
            // x includes the trailing spacing, which is subtracted to get the row's real width:
            // 60, not 68, in the example above.
            widest = maxOf(widest, x - spacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // The last row's height is added here, because the loop adds a row's height only when the
        // next row starts.
        height += rowHeight
        setMeasuredDimension(
                resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        val count = childCount
        for (slot in 0 until count) {
            val child = getChildAt(slot)
            if (child.visibility == View.GONE) continue
            // The same wrap test as in onMeasure, shifted by paddingLeft; the two agree whenever
            // the laid-out width equals the measured one.
            if (x > paddingLeft && x + child.measuredWidth > maxRight) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + spacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }

    /** Every event passes the drag listener first; during a drag it takes them all. */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean =
            dragListener?.handleTouchEvent(ev) == true || super.dispatchTouchEvent(ev)

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after the children, so the overlay sits on top of them.
        dragListener?.drawDragOverlay(canvas)
    }
}
