/*
 * Function object that passes a phone string and its held context to dialPhone.
 */
package com.vk.im.ui.views.span

import android.content.Context

internal class ImBridgeOnSpanLongPressListenerOpenPhoneActionsClosure(val context: Context) : (String) -> Unit {
    override fun invoke(phone: String) {
        ImBridgeOnSpanLongPressListener.dialPhone(context, phone)
    }
}
