/*
 * Builds a messages.denyMessagesFromGroup call whose only parameter is the community's group_id.
 */
package com.vk.api.i

import com.dalsaza.lite.api.ResultlessAPIRequest

/** Stops the messages of community [groupId] to the user (GroupsAllowMessages allows them again). */
class GroupsDenyMessages(groupId: Int) : ResultlessAPIRequest("messages.denyMessagesFromGroup") {
    init {
        param("group_id", groupId)
    }
}
