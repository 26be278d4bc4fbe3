/*
 * Builds a dialog titled with the QR-code string. Its message is the current account's profile
 * link, made from its uid. Its single OK button has no listener, so it only dismisses the dialog.
 */
package com.dalsaza.lite.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager

/** Shares the user's page: the dialog of its QR code, with the link it holds. */
class BarcodeShareFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.friends_qr_code)
            .setMessage("https://vk.com/id" + VKAccountManager.getCurrent().uid)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
