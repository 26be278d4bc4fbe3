/*
 * A spacer row tagged with its card type.
 */
package com.vk.identity.adapter

import com.vk.identity.items.IdentityAdapterBaseItem

/** The gap that ends the section of a card type which can take no more cards. */
class SpaceRecyclerItem(val type: String) : IdentityAdapterBaseItem(TYPE_SPACE) {
    companion object {
        /**
         * The view type every spacer row carries.
         */
        const val TYPE_SPACE = 1
    }
}
