/*
 * Builds a padded TextView row in code and runs its action on a tap. The fragment is kept so the
 * default action can reach that fragment's fragment manager.
 */
package com.vk.friends.recommendations

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.dalsaza.lite.fragments.BarcodeShareFragment

/** A row of a text that does [action] when tapped; with no action, it shows the user's QR code. */
class IconTextHolder(parent: ViewGroup, private val fragment: Fragment, text: Int, action: (() -> Unit)?) :
    RecyclerView.ViewHolder(TextView(parent.context)) {

    init {
        (itemView as TextView).setText(text)
        itemView.setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
        // With a null action, the tap opens the QR code dialog.
        val tap = action ?: OpenBarcodeReaderAction(this)
        itemView.setOnClickListener { tap() }
    }

    fun getFragment() = fragment

    private class OpenBarcodeReaderAction(private val holder: IconTextHolder) : Function0<Unit> {

        override fun invoke() {
            showQrCodeDialog()
        }

        fun showQrCodeDialog() {
            // Shows the dialog with the tag "qrcode_dlg" through the holder's fragment.
            BarcodeShareFragment().show(holder.getFragment().getFragmentManager(), "qrcode_dlg")
        }

    }
}
