/*
 * Chainable helpers that add a menu item in group 0 with order 0 and return the same menu.
 */
package com.vk.core.extensions

import android.widget.PopupMenu

fun PopupMenu.addItem(itemId: Int, titleRes: Int): PopupMenu {
    menu.add(0, itemId, 0, titleRes)
    return this
}

fun PopupMenu.addStringItem(itemId: Int, title: String): PopupMenu {
    menu.add(0, itemId, 0, title)
    return this
}
