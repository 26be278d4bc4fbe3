/*
 * Prefetches the image URL chosen for a discover item's size when the list asks to preload a
 * position.
 */
package com.vk.discover

import com.vk.imageloader.VKImageLoader
import com.vk.lists.PreloadCallback

internal class ImagePreloader(private val fragment: DiscoverFragment) : PreloadCallback {

    override fun preloadImageAt(position: Int) {
        // Positions with no item, or items whose computed size has no URL, are skipped.
        fragment.adapter.getItemAt(position)?.let {
            val layoutParams = DiscoverLayoutParams.Companion
            val resources = fragment.resources

            val size = layoutParams.getImageSize(resources.displayMetrics, it)
            val url = size?.url

            if (url != null) {
                VKImageLoader.prefetch(url)
            }
        }
    }
}
