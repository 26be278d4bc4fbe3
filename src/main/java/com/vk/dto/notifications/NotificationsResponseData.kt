/*
 * Collects the items of one answer, then joins each item to its author: finishParsing maps the
 * answer's profiles by uid and sets every collected item's owner from its ownerId.
 */
package com.vk.dto.notifications

import com.dalsaza.lite.UserProfile
import org.json.JSONObject

/**
 * What the notifications of one answer share: the profiles they name. Each item made from it is kept, and
 * finishParsing gives every kept item the profile of its author.
 */
class NotificationsResponseData(private val json: JSONObject) {
    private val items = ArrayList<NotificationItem>()

    fun add(item: NotificationItem) {
        items.add(item)
    }

    fun finishParsing() {
        val profiles = HashMap<Int, UserProfile>()
        val array = json.optJSONArray("profiles")
        for (i in 0 until (array?.length() ?: 0)) {
            // Entries that are not objects are skipped, and a later profile with the same uid
            // replaces an earlier one.
            array!!.optJSONObject(i)?.let { UserProfile(it) }?.let { profiles[it.uid] = it }
        }
        // Items without a matching profile get null. Clearing afterwards means a second call
        // leaves earlier items alone.
        items.forEach { it.owner = profiles[it.ownerId] }
        items.clear()
    }
}
