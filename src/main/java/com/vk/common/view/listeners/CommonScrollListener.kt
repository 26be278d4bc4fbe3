/*
 * Implementers receive each scroll step of the list as a horizontal and a vertical delta.
 */
package com.vk.common.view.listeners

/** A view in a list that follows the list's scroll. */
interface CommonScrollListener {
    fun onScrolled(dx: Int, dy: Int)
}
