/*
 * Supplies mention spans: the colour resource is resolved once at construction and is then passed,
 * with the caller's value, into each new MentionSpan.
 */
package com.vk.mentions.b

import android.content.Context
import android.support.v4.content.ContextCompat
import com.vk.mentions.MentionSpan
import com.vk.mentions.MentionUtils
import com.vk.mentions.R

/**
 * Creates a {@link MentionSpan} coloured light blue.
 */
class DefaultMentionSpanProvider(context: Context) : MentionUtils<MentionSpan> {
    val color: Int

    init {
        this.color = ContextCompat.getColor(context, R.color.light_blue)
    }

    /**
     * The argument becomes the span's first constructor value, and the cached colour its second.
     */
    override fun createSpan(argb: Int): MentionSpan {
        return MentionSpan(argb, this.color)
    }

    override fun getSpanClass(): Class<MentionSpan> {
        return MentionSpan::class.java
    }
}
