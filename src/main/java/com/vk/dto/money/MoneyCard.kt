/*
 * Holds one payment card; as a data class it is equal by id and name, and CREATOR reads back what
 * serializeTo writes, in order.
 */
package com.vk.dto.money

import com.vk.core.serialize.Serializer

/** A payment card: its id and the name shown for it. */
data class MoneyCard(val id: String, val name: String) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(id)
        s.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MoneyCard>() {
            // The !! throws if a read returns null.
            override fun create(s: Serializer) = MoneyCard(s.readString()!!, s.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<MoneyCard>(size)
        }
    }
}
