/*
 * Add-card row item; IdentityContextAdapter inflates its view type.
 */
package com.vk.identity.items

class IdentityAdapterItemAddCard(val cardType: String) : IdentityAdapterBaseItem(2131492908)
