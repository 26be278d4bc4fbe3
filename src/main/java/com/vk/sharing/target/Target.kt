/*
 * Carries a picked target through Serializer streams: the id and then the name are written, and
 * CREATOR reads them back.
 */
package com.vk.sharing.target

import com.vk.core.serialize.Serializer

/** A target picked to share to or act as: a user or (negative id) a community, with its name. */
class Target(@JvmField val id: Int, @JvmField val name: String?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Target>() {
            // Must read in the order that serializeTo writes, the int before the string, or the
            // fields come back misaligned.
            override fun create(s: Serializer) = Target(s.readInt(), s.readString())

            override fun newArray(size: Int) = arrayOfNulls<Target>(size)
        }
    }
}
