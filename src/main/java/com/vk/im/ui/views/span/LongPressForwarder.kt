/*
 * Relays a span long press to the text view's own listener, passing that view rather than the
 * incoming one; it first sets suppressRelease to now plus 500 ms, and does nothing when no
 * listener is set.
 */
package com.vk.im.ui.views.span

import android.text.style.ClickableSpan
import android.view.View

internal class LongPressForwarder(val sptv: SpanPressableTextView): OnSpanLongPressListener {
    override fun onSpanLongPress(view: View, span: ClickableSpan) {
        val listener = sptv.onSpanLongPressListener ?: return
        sptv.suppressRelease = System.currentTimeMillis() + 500L

        listener.onSpanLongPress(sptv, span)
    }
}
