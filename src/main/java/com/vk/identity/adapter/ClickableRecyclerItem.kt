package com.vk.identity.adapter

import com.vk.identity.items.IdentityAdapterBaseItem

/** A row that acts on a tap (add a card of a type, remove the card): what it names, and its layout (the view type). */
class ClickableRecyclerItem(val text: String, layout: Int) : IdentityAdapterBaseItem(layout)
