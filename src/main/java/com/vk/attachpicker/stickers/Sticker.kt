/*
 * Every sticker draws itself at its own origin. draw applies the placement matrix around onDraw,
 * and save/restore keep that matrix from reaching the next sticker drawn on the same canvas.
 */
package com.vk.attachpicker.stickers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import com.vk.dto.stickers.StickerItem

/** A sticker laid over the photo: its size, drawn through its placement matrix. */
abstract class Sticker {
    /**
     * Maps the sticker's local box, (0,0) to (width,height), into view coordinates. Other classes
     * change it in place.
     */
    val matrix = Matrix()

    abstract fun getWidth(): Int

    abstract fun getHeight(): Int

    protected abstract fun onDraw(canvas: Canvas)

    fun draw(canvas: Canvas) {
        canvas.save()
        canvas.concat(matrix)
        onDraw(canvas)
        canvas.restore()
    }
}

/** A picture sticker, from a sticker of the user's packs. */
class BitmapSticker(private val item: StickerItem?, private val bitmap: Bitmap) : Sticker() {
    fun getItem() = item

    override fun getWidth() = bitmap.width

    override fun getHeight() = bitmap.height

    override fun onDraw(canvas: Canvas) = canvas.drawBitmap(bitmap, 0f, 0f, null)
}
