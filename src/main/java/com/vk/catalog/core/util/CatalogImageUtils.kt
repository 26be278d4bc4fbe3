/*
 * Picks a link image's placeholder from its content type: only PROFILE gets the user picture, and
 * any other type, or null, gets the group picture.
 */
package com.vk.catalog.core.util

import android.widget.ImageView
import com.vk.catalog.core.R
import com.vk.catalog.core.api.dto.Meta

object CatalogImageUtils {
    /** The picture shown until a link's image loads: a community's or a person's. */
    fun setPlaceholder(view: ImageView, type: Meta.ContentType?) {
        view.setImageResource(if (type == Meta.ContentType.PROFILE) R.drawable.catalog_placeholder_user else R.drawable.catalog_placeholder_group)
    }
}
