/*
 * Implemented by the bar's owner. Each cancel means the matching progress popup was closed before
 * its request ended.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_bar

/** What the dialog bar's view reports: hide (and its cancel), a link, a button's callback (and its cancel). */
interface DialogBarVcCallback {
    fun onHideBar()

    fun onHideBarCancel()

    fun onLinkClick(link: String)

    fun onInvokeCallback(callbackData: String)

    fun onInvokeCallbackCancel()
}
