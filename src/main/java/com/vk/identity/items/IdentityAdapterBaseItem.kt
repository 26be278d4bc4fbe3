/*
 * Base for identity list items; viewType defaults to 0.
 */
package com.vk.identity.items

open class IdentityAdapterBaseItem(val viewType: Int = 0) {
    companion object {
        const val TYPE_SELECT_CARD_ITEM = 2131493305
    }
}
