/*
 * Holds the friend-request summary and round-trips it through the stream: the profile first, then
 * the count and the unread count, which CREATOR reads back in that order.
 */
package com.vk.dto.notifications

import com.dalsaza.lite.UserProfile
import com.vk.core.serialize.Serializer

/** The friend-request summary of the notifications: one requester shown, the count, the unread count. */
class FriendRequestsItem(val profile: UserProfile?, val count: Int, val countUnread: Int) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        // The profile is nullable and goes as a stream parcelable ahead of the two counts.
        s.writeStreamParcelable(profile)
        s.writeInt(count)
        s.writeInt(countUnread)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<FriendRequestsItem>() {
            override fun create(s: Serializer) =
                FriendRequestsItem(s.readStreamParcelable(UserProfile::class.java.classLoader), s.readInt(), s.readInt())

            override fun newArray(size: Int) = arrayOfNulls<FriendRequestsItem>(size)
        }
    }
}
