/*
 * Describes an adapter to a grid layout: emptiness, per-position column span and id stability.
 */
package com.dalsaza.lite.ui.recyclerview

/** A list adapter as its grid lays it out: whether it is empty, the columns each item takes, whether its ids stay. */
interface Provider {
    fun isEmpty(): Boolean

    fun getItemSpan(position: Int): Int

    fun hasStableItemIds(): Boolean
}
