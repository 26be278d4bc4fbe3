/*
 * Forwards view controller actions to the component: hide and invoke requests start their
 * commands, the matching cancels dispose them, and link clicks go to the parent callback.
 */
package com.vk.im.ui.components.dialog_bar

import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarVcCallback

class VcCallbackImpl(private val component: DialogBarComponent) : DialogBarVcCallback {
    override fun onHideBar() {
        component.startHideBar()
    }

    override fun onHideBarCancel() {
        component.cancelHideBar()
    }

    override fun onLinkClick(link: String) {
        component.onLinkClick(link)
    }

    override fun onInvokeCallback(callbackData: String) {
        component.startInvokeCallback(callbackData)
    }

    override fun onInvokeCallbackCancel() {
        component.cancelInvokeCallback()
    }
}
