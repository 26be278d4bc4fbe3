/*
 * The hook that PreloadScrollListener calls, in rising position order, for each position it wants
 * fetched.
 */
package com.vk.lists

/** Fetches ahead what the list item at a position will show. */
interface PreloadCallback {
    fun preloadImageAt(position: Int)
}
