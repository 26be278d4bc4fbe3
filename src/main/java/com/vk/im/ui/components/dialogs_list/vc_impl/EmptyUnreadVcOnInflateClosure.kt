/*
 * Works as a click listener: the tapped view is ignored, and the callback is read from the
 * EmptyUnreadVc at each tap.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.View

/** A tap on the unread empty state's request label: handed to its callback. */
internal class EmptyUnreadVcOnInflateClosure(private val vc: EmptyUnreadVc) : (View) -> Unit {
    override fun invoke(view: View) {
        vc.callback.onLabelClick()
    }
}
