/*
 * Lazily inflated empty state for the requests list. setShown(true) inflates it on first use and
 * shows it, while setShown(false) only hides a view that is already inflated.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.View
import com.vk.extensions.ViewExt
import com.vk.im.ui.components.viewcontrollers.LazyVc

class EmptyRequestsVc(layoutId: Int, rootView: View): LazyVc(layoutId, rootView) {
    fun setShown(shown: Boolean) {
        if (shown) {
            inflate()
            ViewExt.show(inflatedView())
        } else if (isInflated()) {
            ViewExt.hide(inflatedView())
        }
    }
}
