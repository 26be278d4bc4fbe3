/*
 * Rebuilds IdentityContext values from a Serializer and makes null-filled arrays of them.
 */
package com.vk.identity

import com.vk.core.serialize.Serializer

/** Restores an [IdentityContext] from what its serializeTo wrote. */
class Creator : Serializer.Creator<IdentityContext>() {

    override fun create(s: Serializer): IdentityContext = IdentityContext(s)

    override fun newArray(size: Int): Array<IdentityContext?> = arrayOfNulls(size)
}
