/*
 * Configured through chained calls on getInstance(), each of which returns the same decorator.
 * getItemOffsets reserves the paddings around every row, plus the vertical space below it. onDraw
 * then paints, behind the rows, a rectangle filling exactly the padded area, so the extra space
 * below stays unpainted.
 */
package com.dalsaza.lite.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.core.util.Screen

/** Draws each row of a list on a card: a background of one color around it (by the paddings), space below it and, if asked, round bottom corners. */
class CardItemDecorator private constructor() : RecyclerView.ItemDecoration() {

    private val paddings = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var space = 0
    private var radius = 0f

    fun setPaddings(left: Int, top: Int, right: Int, bottom: Int) = apply { paddings.set(left, top, right, bottom) }

    fun setColor(color: Int) = apply { paint.color = color }

    fun addVerticalSpace() = apply { space = Screen.dp(8) }

    fun enableBottomRound() = apply { radius = Screen.dp(6).toFloat() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // For example, paddings 16, 8, 16, 8 with addVerticalSpace give a bottom offset of 8 px
        // plus 8 dp.
        outRect.set(paddings.left, paddings.top, paddings.right, paddings.bottom + space)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The card is the child's laid-out bounds grown by the paddings, and a radius of 0
            // draws it with square corners.
            c.drawRoundRect(RectF((child.left - paddings.left).toFloat(), (child.top - paddings.top).toFloat(),
                (child.right + paddings.right).toFloat(), (child.bottom + paddings.bottom).toFloat()), radius, radius, paint)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance() = CardItemDecorator()
    }
}
