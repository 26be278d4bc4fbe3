/*
 * Title row item carrying a string, with fixed view type.
 */
package com.vk.identity.items

class IdentityAdapterItemTitle(val title: String) : IdentityAdapterBaseItem(2131493283)
