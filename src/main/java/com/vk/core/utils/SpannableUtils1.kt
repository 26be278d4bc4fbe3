/*
 * Returns one fixed separator: a middle dot with a space on each side.
 */
package com.vk.core.utils

object SpannableUtils1 {

    /** The dot set between two parts of one line of text. */
    @JvmStatic
    fun separator(): CharSequence = " \u00B7 "
}
