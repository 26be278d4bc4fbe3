/*
 * Turns mention markup into shown text and back. format swaps each MENTION match for its name and
 * puts a span holding the link over it. unformat rebuilds the markup from those spans, so text
 * that is formatted and then edited keeps its mentions.
 */
package com.vk.im.ui.components.dialogs_list.formatters

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Mentions in a message's text: written as "[id5|Alice]", shown as "Alice" (marked by a span that keeps the
 * mention), and written back from what was shown.
 */
object MentionsFormatter {
    /**
     * Group 1 is the link and group 2 the shown name; a name may not contain "]", so "[id|Bob]" or
     * "[id5|]" stay as written.
     */
    private val MENTION = Regex("""\[((?:id|club)\d+)\|([^\]]+)]""")

    /** The span of a shown mention: the link it stands for. */
    private class MentionLinkSpan(val link: String) : ForegroundColorSpan(0xFF2A5885.toInt())

    fun format(text: CharSequence?): CharSequence {
        val out = SpannableStringBuilder()
        var last = 0
        val raw = text?.toString() ?: return out
        MENTION.findAll(raw).forEach { m ->
            out.append(raw, last, m.range.first)
            val start = out.length
            out.append(m.groupValues[2])
            out.setSpan(MentionLinkSpan(m.groupValues[1]), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The match range is inclusive: in "Hi [id5|Alice]!" it ends at index 13, so copying
            // resumes at 14, giving "Hi Alice!" with the span over indices 3 to 8.
            last = m.range.last + 1
        }
        return out.append(raw, last, raw.length)
    }

    fun unformat(text: CharSequence?): String {
        if (text !is Spanned) return text?.toString() ?: ""
        val out = SpannableStringBuilder(text)
        // Working from the last span back means each replacement, which lengthens the text, never
        // shifts a span still to come.
        out.getSpans(0, out.length, MentionLinkSpan::class.java).sortedByDescending { out.getSpanStart(it) }.forEach {
            val start = out.getSpanStart(it)
            val end = out.getSpanEnd(it)
            out.replace(start, end, "[${it.link}|${out.subSequence(start, end)}]")
            out.removeSpan(it)
        }
        return out.toString()
    }
}
