/*
 * Spans made by createSpan are later found in text through getSpanClass.
 */
package com.vk.mentions

/** Makes the spans that mark mentions in text, and names their class (to find them again). */
interface MentionUtils<T> {
    fun createSpan(argb: Int): T
    fun getSpanClass(): Class<T>
}
