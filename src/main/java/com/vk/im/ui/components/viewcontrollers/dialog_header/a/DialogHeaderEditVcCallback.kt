/*
 * By default going back just ends the edit; implementers may override onBackClick.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.a

/** The edit header's taps: going back ends the edit. */
interface DialogHeaderEditVcCallback {
    fun onEditFinished()

    fun onBackClick() = onEditFinished()
}
