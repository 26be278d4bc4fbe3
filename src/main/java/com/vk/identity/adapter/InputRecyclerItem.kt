package com.vk.identity.adapter

import com.vk.identity.items.IdentityAdapterBaseItem

/** A field of a card's form: the key its value goes under, the hint the field shows, and its layout (the view type). */
class InputRecyclerItem(val key: String, val title: String, layout: Int) : IdentityAdapterBaseItem(layout)
