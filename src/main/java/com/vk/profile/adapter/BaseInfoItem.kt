/*
 * Base of the profile info rows; each subclass supplies a view type and builds its own holder.
 */
package com.vk.profile.adapter

import android.view.ViewGroup
import com.dalsaza.lite.ui.holder.RecyclerHolder

/** A row of a profile's info list: its view type and the holder that shows it. */
abstract class BaseInfoItem {
    /**
     * Kept distinct for each kind of row, such as 3 for members and 4 for an app button.
     */
    abstract val viewType: Int
    /** The player of the row's video, if the row plays one by itself. */
    var autoPlaySource: Any? = null
        private set

    fun setAutoPlay(player: Any?) {
        autoPlaySource = player
    }

    abstract fun createViewHolder(group: ViewGroup): RecyclerHolder<*>
}
