package com.dalsaza.lite.utils

import com.vk.dto.common.ImageSize

/** Picks among the sizes of an image. */
object ImageUtils {

    /** The smallest size that covers [width] x [height], else the largest; null without sizes. */
    @JvmStatic
    fun findBestSize(sizes: List<ImageSize>, width: Int, height: Int): ImageSize? =
        sizes.filter { it.width >= width && it.height >= height }.minByOrNull { it.width } ?: sizes.maxByOrNull { it.width }
}
