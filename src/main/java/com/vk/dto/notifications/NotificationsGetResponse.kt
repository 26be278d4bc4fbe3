/*
 * Holds a notifications.get answer and round-trips part of it through the stream. serializeTo
 * writes the four counters as nullable ints, then the items as a list. Each item is a
 * NotificationsResponseItem that wraps either a notification or the friend-request summary.
 * nextFrom and ttl are not written.
 */
package com.vk.dto.notifications

import com.vk.core.serialize.Serializer

/**
 * The answer of notifications.get: counters, the server time, the last viewed time, the entries (the
 * friend-request summary and the notifications), where the next page starts and how long the answer keeps.
 * The stream form keeps the counters and the entries.
 */
class NotificationsGetResponse(
    val newNotificationsCount: Int?,
    val friendRequests: Int?,
    val serverTime: Int?,
    val lastViewed: Int?,
    val items: ArrayList<NotificationsResponseItem>,
    val nextFrom: String?,
    val ttl: Int? = null
) : Serializer.StreamParcelableAdapter() {

    /** In the order NotificationsGetResponseCreator reads. */
    override fun serializeTo(s: Serializer) {
        s.writeNullableInt(newNotificationsCount)
        s.writeNullableInt(friendRequests)
        s.writeNullableInt(serverTime)
        s.writeNullableInt(lastViewed)
        s.writeList(items)
    }

    /** One entry of the list: a notification or the friend-request summary. */
    class NotificationsResponseItem private constructor(
        val notification: NotificationItem?,
        val friendRequests: FriendRequestsItem?
    ) : Serializer.StreamParcelableAdapter() {

        /**
         * Both parts are written, notification first, and CREATOR reads them in that order;
         * whichever part the factory left null stays null.
         */
        override fun serializeTo(s: Serializer) {
            s.writeStreamParcelable(notification)
            s.writeStreamParcelable(friendRequests)
        }

        companion object {
            /**
             * The private constructor leaves these factories and CREATOR as the only ways to build
             * an item, so each item built here holds exactly one of the two parts.
             */
            @JvmStatic
            fun create(item: FriendRequestsItem) = NotificationsResponseItem(null, item)

            @JvmStatic
            fun createFromNotification(item: NotificationItem) = NotificationsResponseItem(item, null)

            @JvmField
            val CREATOR = object : Serializer.Creator<NotificationsResponseItem>() {
                override fun create(s: Serializer) = NotificationsResponseItem(
                    s.readStreamParcelable(NotificationItem::class.java.classLoader),
                    s.readStreamParcelable(FriendRequestsItem::class.java.classLoader))

                override fun newArray(size: Int) = arrayOfNulls<NotificationsResponseItem>(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = NotificationsGetResponseCreator()
    }
}
