/*
 * Holds a subscription's owner id and new-post count and round-trips them through the stream, with
 * serializeTo writing two ints that CREATOR reads in the same order.
 */
package com.vk.dto.newsfeed

import com.vk.core.serialize.Serializer

/** The number of new posts of one subscription (a user or, negative, a community). */
class SubscriptionCounter(val ownerId: Int, val count: Int) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(ownerId)
        s.writeInt(count)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<SubscriptionCounter>() {
            // Kotlin evaluates the arguments left to right, so the first readInt gives the owner
            // id.
            override fun create(s: Serializer) = SubscriptionCounter(s.readInt(), s.readInt())

            override fun newArray(size: Int) = arrayOfNulls<SubscriptionCounter>(size)
        }
    }
}
