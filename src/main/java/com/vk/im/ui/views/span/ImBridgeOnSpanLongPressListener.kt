/*
 * Handles a long press on a URLSpan. It remembers the span, sends tel: links to a phone handler
 * with the bare number and other links to ACTION_VIEW, and then runs a further handler that is
 * given this object.
 */
package com.vk.im.ui.views.span

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

/**
 * Long press on a link in a message: a phone link opens the dialer with the number, any other link
 * opens in the app that shows it. The pressed span is held until [release].
 */
object ImBridgeOnSpanLongPressListener : OnSpanLongPressListener {

    var span: ClickableSpan? = null
        private set

    override fun onSpanLongPress(view: View, span: ClickableSpan) {
        // Spans without a URL are ignored and not remembered.
        val url = (span as? URLSpan)?.url ?: return
        this.span = span
        if (url.startsWith(TEL)) {
            // The tel: prefix is stripped, so "tel:123" passes "123".
            ImBridgeOnSpanLongPressListenerOpenPhoneActionsClosure(view.context).invoke(url.substring(TEL.length))
        } else {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        ImBridgeOnSpanLongPressListenerOpenUrlActionsClosure3(this).invoke()
    }

    fun dialPhone(context: Context, phone: String) {
        // Rebuilds the tel: URI for the dialer intent.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(TEL + phone)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun release() {
        span = null
    }

    private const val TEL = "tel:"
}
