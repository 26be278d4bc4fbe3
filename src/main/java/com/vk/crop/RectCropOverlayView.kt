/*
 * Draws the bitmap scaled into the padded view, dims everything outside the crop frame, and
 * outlines the frame; setAspectRatio redraws with the new frame.
 */
package com.vk.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.vk.core.util.Screen

/**
 * The crop screen's picture: the whole image fitted inside [PADDING], under a frame of the crop's aspect ratio
 * (centred; the whole image when there is none) with the rest dimmed.
 */
class RectCropOverlayView(context: Context, private val bitmap: Bitmap) : View(context) {
    private var ratio = 0f
    private val frame = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = Screen.dp(2).toFloat()
    }
    private val dim = Paint().apply { color = 0x99000000.toInt() }

    fun setAspectRatio(ratio: Float) {
        this.ratio = ratio
        invalidate()
    }

    /** Where the picture is shown. */
    fun getImageRect(): RectF = CropUtils.fitRect(bitmap.width.toFloat() / bitmap.height, width.toFloat(), height.toFloat(), PADDING, PADDING, PADDING, PADDING)

    /** The frame, on this view. */
    fun getCropRect(): RectF {
        val image = getImageRect()
        // fitRect with no padding gives coordinates relative to the image, so offset moves them
        // onto the view: image (16, 100, 1064, 900) with ratio 1 gives (140, 100, 940, 900).
        return if (ratio <= 0f) image else CropUtils.fitRect(ratio, image.width(), image.height(), 0f, 0f, 0f, 0f).apply { offset(image.left, image.top) }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, null, getImageRect(), null)
        val crop = getCropRect()
        canvas.save()
        // The DIFFERENCE clip keeps the dimming outside the frame, and save and restore end the
        // clip before the frame is drawn.
        @Suppress("DEPRECATION") canvas.clipRect(crop, android.graphics.Region.Op.DIFFERENCE)
        canvas.drawRect(getImageRect(), dim)
        canvas.restore()
        canvas.drawRect(crop, frame)
    }

    companion object {
        /**
         * Computed once, from Screen's density, when the class loads.
         */
        @JvmField
        val PADDING = Screen.dp(16).toFloat()
    }
}
