/*
 * Recolours the spanned text to color; argb is only stored, and drawing never reads it.
 */
package com.vk.mentions

import android.text.TextPaint
import android.text.style.CharacterStyle

/** Marks a mention in text: [argb] is the mention's own value, the text is drawn in [color]. */
class MentionSpan(val argb: Int, val color: Int) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        tp.color = color
    }
}
