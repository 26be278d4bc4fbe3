/*
 * Sends messages.allowMessagesFromGroup for one group with an optional key; the request yields no
 * parsed result.
 */
package com.vk.api.i

import com.dalsaza.lite.api.ResultlessAPIRequest

class GroupsAllowMessages(private val groupId: Int, key: String? = null) :
    ResultlessAPIRequest("messages.allowMessagesFromGroup") {
    init {
        param("group_id", groupId)
        param("key", key)
    }
}
