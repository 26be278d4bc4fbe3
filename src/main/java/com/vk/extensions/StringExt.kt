/*
 * Tells whether a possibly null text has any non-whitespace character.
 */
package com.vk.extensions

object StringExt {

    /** True when the text is there and holds more than whitespace. */
    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = text != null && text.isNotBlank()
}
