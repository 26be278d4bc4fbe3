/*
 * Identity type string and view type both come from caller.
 */
package com.vk.identity.items

class IdentityAdapterItemType(val identityType: String, type: Int) : IdentityAdapterBaseItem(type)
