/*
 * A dialog fragment whose onCreateDialog builds the sheet. It picks the theme and creates the
 * dialog, then applies params to the controller. After that it sets the title, background, content
 * view and dismiss listener and reports the sheet. In onDestroyView the controller is told to
 * detach its custom view before the fragment's view goes.
 */
package com.vk.core.dialogs.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import com.vk.core.R
import com.vk.core.ui.themes.VKThemeHelper

/**
 * A modal bottom sheet: the content the [ModalController] builds from [params], shown in a
 * [ModalBottomSheetDialog].
 */
class ModalBottomSheet : AppCompatDialogFragment() {

    internal val controller = ModalController(this)

    internal var params = ModalController.Params()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        // A styleId of -1 means that no style was chosen, so the default sheet theme is used.
        val theme = if (params.styleId != -1) params.styleId else R.style.ModalBottomSheetTheme
        val dialog = ModalBottomSheetDialog(ctx, theme)
        params.apply(controller)
        // A title is set on the dialog only in full-screen mode, and other sheets get a background
        // of 0 below.
        params.title?.takeIf { params.fullscreen }?.let { dialog.setDialogTitle(it) }
        dialog.setBackgroundColor(if (params.fullscreen) params.backgroundColor else 0)
        dialog.setContentView(controller.createView(ctx), null)
        params.dismissListener?.let { dialog.setOnDismissListener(it) }
        controller.notifySheet(this)
        return dialog
    }

    override fun onDestroyView() {
        controller.detachCustomView()
        super.onDestroyView()
    }
}
