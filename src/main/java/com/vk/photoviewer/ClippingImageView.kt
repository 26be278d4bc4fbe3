package com.vk.photoviewer

import android.content.Context
import android.widget.ImageView

/**
 * A photo page's image view. It keeps the image's own size (set once the image is loaded) and
 * whether the user may zoom it.
 */
class ClippingImageView(context: Context) : ImageView(context) {
    var isZoomable = false
    var imageWidth = 0
        private set
    var imageHeight = 0
        private set

    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        requestLayout()
    }
}
