/*
 * Builds the alpha animator for the message header view of a DialogHeaderVc, using the shared
 * DialogHeaderVc interpolator and a fixed 200 ms duration.
 */
package com.vk.im.ui.components.dialog_header

import com.vk.im.ui.utils.animators.ViewAlphaAnimatorHelper

internal class DialogHeaderVcVcInfoAnimatorClosure2(private val vc: DialogHeaderVc) : Function0<ViewAlphaAnimatorHelper> {
    override fun invoke(): ViewAlphaAnimatorHelper {
        // Throws if the header component has no view yet.
        val view = vc.msgHeaderComponent.view!!
        val interpolator = DialogHeaderVc.interpolator
        val duration = 200L
        return ViewAlphaAnimatorHelper(view, interpolator, duration)
    }
}
