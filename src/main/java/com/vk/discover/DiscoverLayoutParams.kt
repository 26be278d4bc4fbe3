/*
 * Finds the first article that carries an image and asks that image for the size fitting the
 * screen's width in pixels; null articles, or no article with an image, give null.
 */
package com.vk.discover

import android.util.DisplayMetrics
import com.vk.dto.common.ImageSize
import com.vk.dto.discover.DiscoverItem

/** How a discover block is laid out on the screen. */
class DiscoverLayoutParams {
    companion object {
        /** The size of the block's first image that fills the screen's width; null when the block shows no image. */
        fun getImageSize(metrics: DisplayMetrics, item: DiscoverItem): ImageSize? =
            item.articles?.firstOrNull { it.image != null }?.image?.findSize(metrics.widthPixels)
    }
}
