/*
 * Sets only the colour, to the paint's link colour; super is not called, so ClickableSpan's
 * default underline is not drawn.
 */
package com.vk.im.ui.spans

import android.text.TextPaint
import android.text.style.ClickableSpan

/** A member's name in a message's text: drawn as a link, its tap opens the member. */
abstract class MemberClickableSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ds.linkColor
    }
}
