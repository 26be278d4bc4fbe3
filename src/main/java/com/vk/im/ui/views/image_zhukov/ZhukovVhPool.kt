/*
 * A stack of spare image views: take reuses the view put back last, or creates a new one when none
 * is free.
 */
package com.vk.im.ui.views.image_zhukov

import android.content.Context
import com.vk.newsfeed.FrescoImageView

/** The image views of photo grids, kept when a grid is rebound and given to the next grid that needs one. */
class ZhukovVhPool {

    private val free = ArrayList<FrescoImageView>()

    fun put(view: FrescoImageView) {
        free.add(view)
    }

    fun take(context: Context): FrescoImageView = if (free.isEmpty()) FrescoImageView(context) else free.removeAt(free.size - 1)
}
