/*
 * Opens a URLSpan's link with an ACTION_VIEW intent; spans without a URL get their own onClick.
 */
package com.vk.im.ui.views.span

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

/** A tap on a link in the messenger: the link opens in the app that shows it; any other span clicks itself. */
object ImBridgeOnSpanClickListener : OnSpanClickListener {

    override fun onSpanClick(view: View, span: ClickableSpan) {
        val url = (span as? URLSpan)?.url
        if (url == null) {
            span.onClick(view)
            return
        }
        // NEW_TASK is needed because the view's context need not be an Activity.
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
