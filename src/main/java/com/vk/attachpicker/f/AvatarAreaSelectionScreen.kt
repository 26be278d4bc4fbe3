/*
 * Shows the photo under a square crop overlay with a Done button. On Done, save cuts the square
 * out, writes it to a new JPEG file and passes a result intent for that file to the activity. It
 * then closes the screen.
 */
package com.vk.attachpicker.f

import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.dalsaza.lite.R
import com.vk.attachpicker.AttachResulter
import com.vk.attachpicker.SelectionContext
import com.vk.core.files.FileUtils
import com.vk.core.simplescreen.BaseScreen
import com.vk.crop.CropAspectRatio
import com.vk.crop.CropUtils
import com.vk.crop.RectCropOverlayView

/** Picks the square of an edited photo that becomes the avatar (its middle); Done hands it to the activity as the picker's result. */
class AvatarAreaSelectionScreen(private val bitmap: Bitmap) : BaseScreen() {

    override fun createView(inflater: LayoutInflater): View {
        // The !! assumes the screen is attached to an activity when its view is built.
        val ctx = getActivity()!!
        return FrameLayout(ctx).apply {
            addView(RectCropOverlayView(ctx, bitmap).apply { setAspectRatio(CropAspectRatio.SQUARE.aspectRatio) })
            addView(Button(ctx).apply {
                setText(R.string.editor_done)
                setOnClickListener { save() }
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        }
    }

    private fun save() {
        // A ratio of 1 with zero insets asks fitRect for the square. Its float edges are truncated
        // to whole pixels by the toInt calls, so a left edge of 500.7 starts the cut at x 500.
        val r = CropUtils.fitRect(1f, bitmap.width.toFloat(), bitmap.height.toFloat(), 0f, 0f, 0f, 0f)
        val square = Bitmap.createBitmap(bitmap, r.left.toInt(), r.top.toInt(), r.width().toInt(), r.height().toInt())
        val file = FileUtils.createImageFile()
        // Uses JPEG quality 86. use closes the file stream even if compress throws.
        file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 86, it) }
        (getActivity() as? AttachResulter)?.onResult(SelectionContext.createResultIntent(file))
        finish()
    }
}
