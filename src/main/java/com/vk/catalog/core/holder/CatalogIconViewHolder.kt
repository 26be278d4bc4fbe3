/*
 * Finds the image view once at construction, so every layout passed in must contain R.id.image.
 * The click handler puts the link in the row's tag and sets the shared listener, so that listener
 * reads the tag to know which link was tapped.
 */
package com.vk.catalog.core.holder

import android.view.View
import android.view.ViewGroup
import com.vk.catalog.core.R
import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.BlockLinks
import com.vk.imageloader.view.VKImageView

/** A catalog row with an image; a tap hands the row (its link as the tag) to the click listener. */
abstract class CatalogIconViewHolder<T : Block>(layoutRes: Int, parent: ViewGroup, private val clickListener: View.OnClickListener) :
        CatalogViewHolder<T>(layoutRes, parent) {

    /** Binds the row's tap to the link it shows. */
    inner class ClickHandler {
        fun bind(link: BlockLinks.Link) {
            itemView.tag = link
            itemView.setOnClickListener(clickListener)
        }
    }

    private val imageView: VKImageView = itemView.findViewById(R.id.image)
    private val clickHandler = ClickHandler()

    fun getImageView() = imageView

    fun getClickHandler() = clickHandler
}
