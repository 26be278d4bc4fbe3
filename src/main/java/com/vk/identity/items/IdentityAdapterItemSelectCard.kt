/*
 * Wraps a card; view type equals TYPE_SELECT_CARD_ITEM.
 */
package com.vk.identity.items

import com.vk.dto.identity.IdentityCard

class IdentityAdapterItemSelectCard(val card: IdentityCard) : IdentityAdapterBaseItem(2131493305)
