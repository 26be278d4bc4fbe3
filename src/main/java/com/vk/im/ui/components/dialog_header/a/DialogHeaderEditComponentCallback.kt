/*
 * Callback through which the edit header reports that edit mode ended.
 */
package com.vk.im.ui.components.dialog_header.a

/** Told by the edit header when the user leaves edit mode. */
interface DialogHeaderEditComponentCallback {
    fun onEditFinished()
}
