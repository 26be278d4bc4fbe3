/*
 * Wraps an IdentityCard for IdentityAdapter's CardHolder rows.
 */
package com.vk.identity.items

import com.vk.dto.identity.IdentityCard

class IdentityAdapterItemCard(val identityCard: IdentityCard) : IdentityAdapterBaseItem(2131493307)
