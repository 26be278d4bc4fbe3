/*
 * Holds invite preview data in read-only fields; membersCount need not equal members.size.
 */
package com.vk.im.ui.components.chat_invite.accept

import com.vk.im.engine.models.Profile

/** What the invite preview shows: the chat's loaded members and how many it has in all. */
class Model(val info: Info) {
    class Info(val members: List<Profile>, val membersCount: Int)
}
