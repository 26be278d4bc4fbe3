/*
 * Keeps the stickers in draw order, with the last added on top, and handles one-finger drags. A
 * touch down picks the topmost sticker under the finger and each move translates it by the
 * finger's delta. When the gesture ends, a drag reports a finished move, while a touch with no
 * movement counts as a tap on a text sticker. drawOn paints the same stickers onto the output
 * bitmap, scaled from the view's width to the bitmap's.
 */
package com.vk.attachpicker.stickers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.vk.attachpicker.stickers.text.TextSticker

/**
 * The stickers over the photo: a new one goes to the middle, a drag moves the one under the finger (the move
 * listener hears of it), a tap on a text sticker goes to its listener. They move with the photo's crop and are
 * drawn onto the saved image.
 */
class StickersDrawingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnTextStickerClickListener {
        fun onTextStickerClick(sticker: TextSticker)
    }

    interface OnStickerMoveListener {
        fun onMoveStarted()
        fun onMoveFinished()
    }

    interface InterceptTouchListener {
        fun shouldIntercept(): Boolean
    }

    /** The stickers as they stand. */
    class State(private val stickers: List<Sticker>) {
        fun getStickers() = stickers
    }

    private val stickers = ArrayList<Sticker>()
    private var textListener: OnTextStickerClickListener? = null
    private var moveListener: OnStickerMoveListener? = null
    private var interceptListener: InterceptTouchListener? = null
    private var touchEnabled = true
    private var drawingWidth = 0
    private var dragged: Sticker? = null
    private var moved = false
    private var lastX = 0f
    private var lastY = 0f

    fun addSticker(sticker: Sticker) {
        // Centres using the view's current size. Before layout, width and height are 0. E.g. a
        // 200×100 sticker in a 1080×1920 view is translated to (440, 910).
        sticker.matrix.setTranslate((width - sticker.getWidth()) / 2f, (height - sticker.getHeight()) / 2f)
        stickers.add(sticker)
        invalidate()
    }

    fun isEmpty() = stickers.isEmpty()

    /**
     * Copies the list but not the stickers, so their matrices are still shared with this view.
     */
    fun getDrawingStateCopy() = State(ArrayList(stickers))

    fun setOnTextStickerClickListener(listener: OnTextStickerClickListener) {
        textListener = listener
    }

    fun setOnStickerMoveListener(listener: OnStickerMoveListener) {
        moveListener = listener
    }

    fun setInterceptTouchListener(listener: InterceptTouchListener) {
        interceptListener = listener
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    /** As DrawingView.transform. */
    fun transform(from: Matrix, to: Matrix) {
        // postConcat appends, so each point goes through the sticker's own matrix, then from, then
        // to.
        stickers.forEach {
            it.matrix.postConcat(from)
            it.matrix.postConcat(to)
        }
        invalidate()
    }

    fun setSize(width: Int, height: Int) {
        drawingWidth = width
    }

    fun drawOn(bitmap: Bitmap) {
        // The width given to setSize takes precedence over the laid-out width. With neither,
        // nothing is drawn.
        val width = if (drawingWidth > 0) drawingWidth else this.width
        if (width <= 0) return
        val canvas = Canvas(bitmap)
        // Scales view coordinates to bitmap pixels, e.g. a 1080-px-wide view and a 2160-px bitmap
        // give scale 2.
        val scale = bitmap.width.toFloat() / width
        canvas.scale(scale, scale)
        stickers.forEach { it.draw(canvas) }
    }

    override fun onDraw(canvas: Canvas) = stickers.forEach { it.draw(canvas) }

    /**
     * lastOrNull searches from the end, so where stickers overlap the topmost (last drawn) one is
     * hit. The test uses mapRect's axis-aligned box of the mapped bounds.
     */
    private fun stickerAt(x: Float, y: Float): Sticker? = stickers.lastOrNull {
        val bounds = RectF(0f, 0f, it.getWidth().toFloat(), it.getHeight().toFloat())
        it.matrix.mapRect(bounds)
        bounds.contains(x, y)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while disabled or intercepted lets the touch go to the views underneath.
        if (!touchEnabled || interceptListener?.shouldIntercept() == true) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A touch down on no sticker returns false, so this view gets none of that
                // gesture's later events.
                dragged = stickerAt(event.x, event.y) ?: return false
                moved = false
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> dragged?.let {
                // The listener hears onMoveStarted only once, on the first move of a gesture.
                if (!moved) moveListener?.onMoveStarted()
                moved = true
                // Moves by the delta from the previous event, e.g. a finger going from x 100 to
                // 130 moves the sticker 30 px right.
                it.matrix.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val sticker = dragged
                dragged = null
                // Cancel is handled like up, so a cancelled gesture with no movement also counts
                // as a tap on a text sticker.
                if (moved) moveListener?.onMoveFinished() else if (sticker is TextSticker) textListener?.onTextStickerClick(sticker)
            }
        }
        return true
    }
}
