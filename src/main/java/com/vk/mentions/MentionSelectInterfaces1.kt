/*
 * A screen builds the picker's view, then updates its top and bottom offsets as its bars change.
 */
package com.vk.mentions

import android.view.View
import android.view.ViewGroup

/** The mention picker as its screen places it: its view, kept clear of the screen's bars by the offsets. */
interface MentionSelectInterfaces1 {
    fun createView(parent: ViewGroup): View

    fun setTopOffset(offset: Int)

    fun setBottomOffset(offset: Int)
}
