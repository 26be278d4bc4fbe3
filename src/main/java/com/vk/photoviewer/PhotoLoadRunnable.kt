/*
 * Applies a loaded image's size to the high-quality view and, unless the callbacks report it is
 * already loaded, swaps it in for the low-quality view.
 */
package com.vk.photoviewer

import com.facebook.imagepipeline.image.ImageInfo

internal class PhotoLoadRunnable(private val holder: PhotoPageHolder,
                                 private val imageInfo: ImageInfo?) : Runnable {

    override fun run() {
        // Requires non-null image info; null throws here.
        val imageInfo1 = imageInfo!!

        holder.hqImageView.setImageSize(imageInfo1.width, imageInfo1.height)

        // The size above is still applied when this returns early.
        if (holder.adapter.callbacks.isHqLoaded()) return

        holder.lqImageView.fadeOut()
        holder.hqImageView.isZoomable = true
        holder.hqImageView.alpha = 1f
    }
}
