/*
 * Replaces emoji in text with their drawn form through the shared Emoji instance.
 */
package com.dalsaza.lite

import com.vk.emoji.Emoji

/** Formats text for display: its emoji drawn as images. */
object TextFormatter {
    @JvmStatic
    fun format(text: CharSequence): CharSequence = Emoji.instance().replaceEmoji(text)
}
