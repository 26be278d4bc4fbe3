/*
 * Tests whether a member can be mentioned: a user or a group that differs from the given current
 * member.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType

private class MentionableMemberPredicate(private val currentMember: Member) : (Member) -> Boolean {

    override fun invoke(member: Member): Boolean {
        return isMentionable(member)
    }

    fun isMentionable(member: Member): Boolean {
        // Any other member type, or the current member itself, gives false.
        return member.differsFrom(currentMember) && (member.isType(MemberType.USER) || member.isType(MemberType.GROUP))
    }
    
}
