/*
 * Replaces each whole match with its first group, the text after the bar. Brackets with another
 * prefix, or without digits, are left unchanged.
 */
package com.vk.im.ui.formatters

import java.util.regex.Pattern

/** Turns mentions written as "[id1|Name]" or "[club2|Name]" into just their name. */
object MentionStrip {
    private val MENTION = Pattern.compile("\\[(?:id|club|public|event)\\d+\\|([^\\]]+)]")

    @JvmStatic
    fun strip(text: CharSequence): CharSequence = MENTION.matcher(text).replaceAll("$1")
}
