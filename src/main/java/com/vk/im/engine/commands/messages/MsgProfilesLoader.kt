/*
 * Collects user ids from each message's sender and, for chat invite and kick service messages,
 * from the member they name. Non-user members are skipped, and the set drops duplicates. With no
 * ids it returns an empty info without running a command; otherwise it runs the users lookup under
 * the caller and never waits for the network.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.utils.collection.IntArraySet

/** The profiles of the users who wrote the given messages, and of those whom a chat's service message names, from [source]. */
internal object MsgProfilesLoader {

    fun load(env: ImEnvironment, caller: Any?, msgs: List<Msg>, source: Source): ProfilesInfo {
        val ids = IntArraySet()
        msgs.flatMap { listOfNotNull(it.from, (it as? MsgChatMemberInvite)?.invited, (it as? MsgChatMemberKick)?.member) }
            .forEach { if (it.type == MemberType.USER) ids.add(it.id) }
        if (ids.isEmpty()) return ProfilesInfo()
        return ProfilesInfo(env.submitCommandDirect(caller, UsersGetByIdCmd(ids, source, false, caller)))
    }
}
