package com.vk.friends.recommendations

import com.dalsaza.lite.fragments.BarcodeShareFragment

class IconTextHolder {


    private class OpenBarcodeReaderAction(private val holder: IconTextHolder) : Function0<Unit> {

        override fun invoke() {
            showQrCodeDialog()
        }

        fun showQrCodeDialog() {
            // A new dialog is created on each call and shown under the tag "qrcode_dlg".
            BarcodeShareFragment().show(holder.getFragment().getFragmentManager(), "qrcode_dlg")
        }

    }
}
