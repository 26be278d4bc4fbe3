/*
 * Lets a decoration ask, per adapter position, for the row's padding, its block start and end,
 * block padding and separators, so spacing follows block bounds.
 */
package com.vk.catalog.core.adapter

import android.graphics.Rect

/** An adapter of catalog rows that tells how each row sits in its block: its padding, block ends and separator. */
interface DecoratedAdapter {
    fun getItemPadding(position: Int): Rect
    fun isBlockStart(position: Int): Boolean
    fun isBlockEnd(position: Int): Boolean
    fun hasBlockPadding(position: Int): Boolean
    fun hasSeparator(position: Int): Boolean
}
