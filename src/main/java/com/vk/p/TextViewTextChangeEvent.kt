/*
 * Bundles one text change so it can be passed along as a value; create gives Java callers a static
 * factory, and data-class equality compares all five fields.
 */
package com.vk.p

import android.widget.TextView

/** One change of a TextView's text: the new text and the changed range (as TextWatcher.onTextChanged gives it). */
data class TextViewTextChangeEvent(
        val view: TextView,
        val text: CharSequence,
        val start: Int,
        val before: Int,
        val count: Int
) {
    /** The new text (the accessor's name in the event's stream users). */
    fun text(): CharSequence = text

    companion object {
        @JvmStatic
        fun create(view: TextView, text: CharSequence, start: Int, before: Int, count: Int) =
                TextViewTextChangeEvent(view, text, start, before, count)
    }
}
