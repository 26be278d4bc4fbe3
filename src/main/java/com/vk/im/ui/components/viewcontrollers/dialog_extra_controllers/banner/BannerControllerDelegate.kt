/*
 * Has a single method, through which the banner reports its height.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_extra_controllers.banner

/** Told the banner's height (0: nothing shows), so the chat can keep its content below it. */
interface BannerControllerDelegate {
    fun onBannerHeightChanged(height: Int)
}
