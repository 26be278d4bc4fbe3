/*
 * Holds an optional dialog reference; dismiss and close both dismiss it when one is set.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context

class DelegateAccount(private val context: Context, private val scheduler: PopupScheduler) {

    private var dialog: Dialog? = null

    fun dismiss() {
        dialog?.dismiss()
    }

    fun close() {
        dismiss()
    }
}
