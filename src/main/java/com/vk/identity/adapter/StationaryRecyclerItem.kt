/*
 * Gives the identity item classes the names the helper code uses.
 */
package com.vk.identity.adapter

import com.vk.identity.items.IdentityAdapterBaseItem
import com.vk.identity.items.IdentityAdapterItem
import com.vk.identity.items.IdentityAdapterItemAddCard
import com.vk.identity.items.IdentityAdapterItemCard
import com.vk.identity.items.IdentityAdapterItemSelectCard
import com.vk.identity.items.IdentityAdapterItemTitle

// The rows that IdentityHelper builds are the rows of the identity adapters (com.vk.identity.items), under the
// names the helper uses: a plain row of a view type, a title, a card, the selected card of a type, the "add a
// card" row of a type that has none, and the header with the app.
typealias StationaryRecyclerItem = IdentityAdapterBaseItem
/**
 * Each alias is the class itself, not a new type, so a value passes under either name and is
 * checks match both.
 */
typealias TitleRecyclerItem = IdentityAdapterItemTitle
typealias TextIdentityRecyclerItem = IdentityAdapterItemCard
typealias SelectedRecyclerItem = IdentityAdapterItemSelectCard
typealias RequiredRecyclerItem = IdentityAdapterItemAddCard
typealias IdentityHeaderRecyclerItem = IdentityAdapterItem
