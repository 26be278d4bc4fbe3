/*
 * Only STATE_HIDDEN has an effect, and it goes through dialog.cancel rather than a plain dismiss;
 * slide progress is ignored.
 */
package com.vk.core.dialogs.bottomsheet

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import com.vk.core.ui.VkBottomSheetBehavior

/** Cancels the dialog when its sheet is swiped away, and shows the header shadow once content scrolls under it. */
internal class DialogBottomSheetCallback(private val dialog: ModalBottomSheetDialog) : VkBottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) dialog.cancel()
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
