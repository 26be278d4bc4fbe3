/*
 * Records freehand strokes as pairs of a Path and a Paint. onTouchEvent starts a stroke on down,
 * extends it on move and ends it on up or cancel, and both onDraw and drawOn paint the same list.
 * The history is the stroke list itself, so undo drops the last stroke and getHistorySize counts
 * strokes. Touch input is ignored until setTouchEnabled(true).
 */
package com.vk.attachpicker.drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.vk.core.util.Screen

/**
 * Freehand drawing over the photo: each touch stroke is kept (in this view's coordinates) with its brush, so it
 * can be undone, rolled back to a saved state, moved with the photo's crop and drawn onto the saved image.
 */
class DrawingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnMotionEventListener {
        fun onDown()
        fun onUp()
    }

    private class Stroke(val path: Path, val paint: Paint)

    /**
     * Strokes are drawn in order, so a later stroke paints over earlier ones.
     */
    private var strokes = ArrayList<Stroke>()
    /**
     * Holds the same stroke objects as strokes: only the list is copied, not the paths.
     */
    private var saved = ArrayList<Stroke>()
    private var listener: OnMotionEventListener? = null
    private var touchEnabled = false
    private var brushType = 0
    private var brushColor = Color.WHITE
    private var drawingWidth = 0
    /**
     * The path being drawn. It is non-null only between a down and the following up or cancel.
     */
    private var current: Path? = null

    fun setOnMotionEventListener(listener: OnMotionEventListener) {
        this.listener = listener
    }

    fun getHistorySize() = strokes.size

    fun isEmpty() = strokes.isEmpty()

    fun saveState() {
        // Takes a snapshot of the current list, so strokes added later can be dropped with
        // restoreState.
        saved = ArrayList(strokes)
    }

    fun restoreState() {
        strokes = ArrayList(saved)
        invalidate()
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun undo() {
        // Undo with no strokes only redraws.
        if (strokes.isNotEmpty()) strokes.removeAt(strokes.size - 1)
        invalidate()
    }

    /** 0: pen; any other: a wide marker. */
    fun setBrushType(type: Int) {
        brushType = type
    }

    fun setBrushColor(color: Int) {
        brushColor = color
    }

    /** The strokes follow the photo: [from] maps them to the image, [to] from the image to their new place. */
    fun transform(from: Matrix, to: Matrix) {
        // postConcat makes m apply from first and then to, so each path is mapped to the image and
        // on to its new place in a single pass.
        val m = Matrix(from)
        m.postConcat(to)
        strokes.forEach { it.path.transform(m) }
        invalidate()
    }

    fun setSize(width: Int, height: Int) {
        drawingWidth = width
    }

    /** Draws the strokes onto [bitmap], scaled from this view's size to the bitmap's. */
    fun drawOn(bitmap: Bitmap) {
        // The width from setSize takes precedence over the laid-out width. When neither is set,
        // the bitmap is left untouched.
        val width = if (drawingWidth > 0) drawingWidth else this.width
        if (width <= 0) return
        val canvas = Canvas(bitmap)
        // A 360 px wide drawing onto a 1080 px bitmap scales by 3, so a 4 dp pen line becomes
        // three times as thick.
        val scale = bitmap.width.toFloat() / width
        canvas.scale(scale, scale)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
    }

    override fun onDraw(canvas: Canvas) {
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch reach the views below while drawing is off.
        if (!touchEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val path = Path().apply { moveTo(event.x, event.y) }
                current = path
                // Each stroke gets its own Paint, built from the brush at the moment of the down
                // event, so later changes to colour or type leave earlier strokes as they are.
                strokes.add(Stroke(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeCap = Paint.Cap.ROUND
                    color = brushColor
                    strokeWidth = Screen.dp(if (brushType == 0) 4 else 16).toFloat()
                }))
                listener?.onDown()
            }
            // A move with no current path, as after a cancel, is ignored.
            MotionEvent.ACTION_MOVE -> current?.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Up and cancel also add their point, so a tap with no move still leaves a
                // segment.
                current?.lineTo(event.x, event.y)
                current = null
                listener?.onUp()
            }
        }
        // Redraws after every event so the stroke grows as the finger moves.
        invalidate()
        return true
    }
}
