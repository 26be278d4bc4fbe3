/*
 * Holds an identity type string, with fixed view type 4.
 */
package com.vk.identity.items

class IdentityAdapterItemIdentity(val identityType: String) : IdentityAdapterBaseItem(4)
