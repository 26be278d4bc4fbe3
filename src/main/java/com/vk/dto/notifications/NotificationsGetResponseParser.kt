/*
 * Turns a notifications JSON reply into a NotificationsGetResponse. When a friend-requests summary
 * is present, it becomes the first entry of the item list, followed by each object under
 * notifications.items. The counts and server time come from the top level. ttl, last_viewed and
 * next_from come from the notifications object.
 */
package com.vk.dto.notifications

import com.vk.dto.notifications.NotificationsGetResponse.NotificationsResponseItem
import com.dalsaza.lite.UserProfile
import org.json.JSONObject

class NotificationsGetResponseParser
internal constructor() {
    fun parse(json: JSONObject): NotificationsGetResponse {
        val newNotificationsCount = json.optInt("new_notifications_count")
        val friendRequests = json.optInt("friend_requests")
        val serverTime = json.optInt("server_time")
        val notifications = json.optJSONObject("notifications")
        val friendRequestsObj = json.optJSONObject("friendRequests")
        val itemsList = ArrayList<NotificationsResponseItem>()
        // These keep their defaults when notifications is absent: null last_viewed and next_from,
        // and a ttl of 0.
        var last_viewed: Int? = null
        var ttl: Int? = 0
        var next_from: String? = null
        var items: ArrayList<NotificationsResponseItem>? = null
        if (friendRequestsObj != null) itemsList.add(
            NotificationsResponseItem.create(
                FriendRequestsItem(
                    friendRequestsObj.optJSONObject("profile")?.let { UserProfile(it) },
                    friendRequestsObj.optInt("count"),
                    friendRequestsObj.optInt("count_unread")
                )
            )
        )
        if (notifications != null) {
            val ntfData = NotificationsResponseData(notifications)
            // ttl becomes null when the key is missing, rather than optInt's 0.
            ttl = if (notifications.has("ttl")) notifications.optInt("ttl") else null
            last_viewed = notifications.optInt("last_viewed")
            next_from = notifications.optString("next_from")
            val optJSONArray = notifications.optJSONArray("items")
            if (optJSONArray != null) {
                items = ArrayList(optJSONArray.length())
                val length = optJSONArray.length()
                for (i in 0 until length) {
                    // Entries that are not JSON objects are skipped.
                    val obj = optJSONArray.optJSONObject(i) ?: continue
                    // Every item is built against the shared ntfData. finishParsing is called on
                    // it only after all items are added.
                    val item = NotificationItem.create(
                        obj, ntfData
                    )
                    items.add(NotificationsResponseItem.createFromNotification(item))
                }
            }
            items?.let {
                itemsList.addAll(
                    it
                )
            }
            ntfData.finishParsing()
        }
        val ntfResponse = NotificationsGetResponse(
            newNotificationsCount,
            friendRequests,
            serverTime,
            last_viewed,
            itemsList,
            next_from,
            ttl
        )
        return ntfResponse
    }
}
