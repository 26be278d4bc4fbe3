/*
 * Picks the row kind by the block's class. A BlockLayout gets a slider holder with a horizontal
 * LinearLayoutManager and the factory's shared view pool. Anything else gets a link row. preload
 * fetches the first link's image into Fresco's disk cache ahead of display.
 */
package com.vk.catalog.core.holder

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.catalog.core.R
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.BlockLayout
import com.vk.catalog.core.model.BlockLinks

/** Makes the catalog's rows by the kind of block: a slider of blocks, or a link row; the sliders share one view pool. */
open class CatalogViewHolderFactory {
    /**
     * One pool for all sliders lets their inner rows be recycled from one slider to another.
     */
    private val pool = RecyclerView.RecycledViewPool()

    /**
     * Any block that is not a BlockLayout, including kinds added later, is treated as a link.
     */
    fun getViewType(block: Block) = if (block is BlockLayout) SLIDER else LINK

    @Suppress("UNCHECKED_CAST")
    fun create(parent: ViewGroup, viewType: Int, clickListener: View.OnClickListener): CatalogViewHolder<Block> = when (viewType) {
        // The slider gets this same factory, so its nested blocks are built the same way.
        SLIDER -> CatalogSliderItemViewHolder(clickListener, parent, pool, this, LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false))
        else -> object : CatalogLinkViewHolder(R.layout.catalog_link_item, clickListener, parent, listOf(R.dimen.catalog_link_image_size)) {}
                as CatalogViewHolder<Block>
    }

    /** The block at [position] of [blocks] is soon shown: its image starts loading. */
    fun preload(block: Block?) {
        // Only a BlockLinks with at least one link, whose findSize(0) gives a url, is prefetched.
        // Anything else, including null, returns without doing anything.
        val url = ((block as? BlockLinks)?.getLinks()?.firstOrNull()?.getImage()?.findSize(0))?.url ?: return
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().prefetchToDiskCache(
                com.facebook.imagepipeline.request.ImageRequest.fromUri(url), null)
    }

    companion object {
        const val SLIDER = 1
        const val LINK = 2
    }
}
