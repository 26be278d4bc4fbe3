/*
 * An accessibility delegate that ties the dismiss action to the dialog's cancelable flag: the node
 * offers dismiss only while the dialog can be cancelled, and performing dismiss cancels the
 * dialog.
 */
package com.vk.core.dialogs.bottomsheet

import android.os.Bundle
import android.support.v4.view.AccessibilityDelegateCompat
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat
import android.view.View

/** Offers accessibility services a "dismiss" action on the sheet while the dialog is cancelable. */
internal class DialogAccessibilityDelegate(private val dialog: ModalBottomSheetDialog) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Checked every time the node info is built, so a change to the cancelable flag shows up
        // at the next refresh.
        if (dialog.isCancelable()) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS)
            info.isDismissable = true
        } else {
            info.isDismissable = false
        }
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && dialog.isCancelable()) {
            dialog.cancel()
            return true
        }
        // Every other action, and dismiss on a dialog that cannot be cancelled, goes to the
        // default handling.
        return super.performAccessibilityAction(host, action, args)
    }
}
