/*
 * Fresco scale type that covers the parent like center-crop, but places the overflow by the crop
 * rectangle's center, defaulting to the middle.
 */
package com.vk.discover

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import com.facebook.drawee.drawable.ScalingUtils

class ScaleTypeCropRect(private val cropRect: RectF?) : ScalingUtils.AbstractScaleType() {

    override fun getTransformImpl(
        outTransform: Matrix,
        parentRect: Rect,
        childWidth: Int,
        childHeight: Int,
        focusX: Float,
        focusY: Float,
        scaleX: Float,
        scaleY: Float
    ) {
        var scaleX = scaleX
        val dx: Float
        val dy: Float
        // The larger factor is used for both axes so the image covers the parent, and only the
        // overflowing axis shifts. For example, parent width 100, child width 50, scale 4 and
        // centerX 0.25 give dx = (100 − 200) × 0.25 = −25.
        if (scaleY > scaleX) {
            scaleX = scaleY
            dx = (parentRect.left + (parentRect.width() - childWidth.toFloat() * scaleY) * (cropRect?.centerX() ?: 0.5f))
            dy = parentRect.top.toFloat()
        } else {
            dx = parentRect.left.toFloat()
            dy = parentRect.top + (parentRect.height() - childHeight.toFloat() * scaleX) * (cropRect?.centerY() ?: 0.5f)
        }
        outTransform.setScale(scaleX, scaleX)
        outTransform.postTranslate((dx + 0.5f).toInt().toFloat(), (dy + 0.5f).toInt().toFloat())
    }

    override fun toString(): String = "crop_rect"
}
