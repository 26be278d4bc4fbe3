/*
 * Offers a row of aspect-ratio buttons over a RectCropOverlayView of the source bitmap; each tap
 * updates the overlay and tells the listener. Done runs crop, which works out the map from the
 * editor's current view of the crop back to source pixels. It then stores the new crop in the
 * ImageState and passes the cropped bitmap and that map to the listener. Both Done and Back end in
 * close, so the listener always hears the overlay's rect before the screen finishes.
 */
package com.vk.attachpicker.f

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.vk.attachpicker.state.ImageState
import com.vk.core.simplescreen.BaseScreen
import com.vk.crop.CropAspectRatio
import com.vk.crop.CropUtils
import com.vk.crop.RectCropOverlayView

/**
 * Crops the photo to an aspect ratio (free, 1:1, 3:4, 4:3), centred on it: Done keeps that part of the image and
 * hands the cropped picture back (with the map from the editor's old view of it to the image's pixels); either way
 * the editor hears where the frame stood, to move the picture back from there.
 */
class CropScreen(private val state: ImageState, private val listener: CropListener, private var ratio: CropAspectRatio) : BaseScreen() {
    interface CropListener {
        fun getCropRect(aspectRatio: Float): RectF
        fun onCropped(sourceBitmap: Bitmap, matrix: Matrix)
        fun onCropRectChanged(rect: RectF)
        fun onRatioChanged(ratio: CropAspectRatio)
    }

    private lateinit var cropView: RectCropOverlayView

    override fun createView(inflater: LayoutInflater): View {
        val ctx = getActivity()!!
        cropView = RectCropOverlayView(ctx, state.getSourceBitmap())
        cropView.setAspectRatio(ratio.aspectRatio)
        val bar = LinearLayout(ctx)
        // Each button captures its own r, so a tap sets both the screen's kept ratio and the
        // overlay's ratio to that entry.
        for (r in listOf(CropAspectRatio.NOT_SELECTED, CropAspectRatio.SQUARE, CropAspectRatio.RATIO_3_4, CropAspectRatio.RATIO_4_3)) {
            bar.addView(Button(ctx).apply {
                setText(r.nameResId)
                setOnClickListener {
                    ratio = r
                    cropView.setAspectRatio(r.aspectRatio)
                    listener.onRatioChanged(r)
                }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        bar.addView(Button(ctx).apply {
            setText(R.string.editor_done)
            setOnClickListener { crop() }
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        return FrameLayout(ctx).apply {
            addView(cropView)
            addView(bar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
    }

    private fun crop() {
        // Maps the state's current crop rect onto the rect where the listener shows it, at the
        // current crop's aspect ratio. This must run before setCrop, which replaces that crop
        // rect.
        val toOldView = state.getCropMatrix(listener.getCropRect(state.getAspectRatio()))
        // The inverse takes points in that view rect back to source pixels. If the matrix cannot
        // be inverted, invert leaves the new Matrix untouched and the identity is passed on.
        val oldViewToImage = Matrix().also { toOldView.invert(it) }
        val source = state.getSourceBitmap()
        // A ratio of 0 or less keeps the whole source. Any other ratio keeps the rect that fitRect
        // gives inside the source's full size with no insets.
        val kept = if (ratio.aspectRatio <= 0f) RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        else CropUtils.fitRect(ratio.aspectRatio, source.width.toFloat(), source.height.toFloat(), 0f, 0f, 0f, 0f)
        state.setCrop(kept)
        // setCrop cleared the cached cropped bitmap, so getBitmap here cuts the new crop.
        listener.onCropped(state.getBitmap(), oldViewToImage)
        close()
    }

    private fun close() {
        listener.onCropRectChanged(cropView.getCropRect())
        finish()
    }

    /**
     * Back reports the overlay's rect like Done but leaves the crop unchanged. Returning true
     * consumes the press.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }
}
