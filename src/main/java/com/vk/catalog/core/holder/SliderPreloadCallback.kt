/*
 * Passes the slider's block at a preload position to the factory's preload, or null when the
 * position lies past the list's end.
 */
package com.vk.catalog.core.holder

import com.vk.lists.PreloadCallback

/** Loads ahead the images of a slider's blocks. */
internal class SliderPreloadCallback(private val holder: CatalogSliderItemViewHolder, private val factory: CatalogViewHolderFactory) : PreloadCallback {
    override fun preloadImageAt(position: Int) = factory.preload(holder.dataSet.list.getOrNull(position))
}
