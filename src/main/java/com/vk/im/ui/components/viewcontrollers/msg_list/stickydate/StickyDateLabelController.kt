/*
 * The behaviour reads getBounds first on every update, then binds the label and shows or hides it.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.stickydate

import android.graphics.Rect

/** The floating date label over the list. */
interface StickyDateLabelController {
    fun setVisible(visible: Boolean)
    /** The label's place, in the list's coordinates. */
    fun getBounds(out: Rect)
    /** Shows the date of the list row at [position]. */
    fun bind(position: Int)
}
