/*
 * Gets the dialog through the by-id command, collects the user ids that belong with it, and loads
 * those users with the same source, wait flag and tag. A missing dialog leaves the id set empty,
 * and the users lookup then runs with no ids.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.utils.collection.IntArraySet

/** A dialog by id (as [DialogsGetByIdCmd]) with the profiles of its users: the peer of a 1:1 dialog, a chat's members. */
class DialogsGetByIdExtCmd(private val args: DialogsGetByIdArgs) : BaseImEngineCmd<DialogsExt>() {

    override fun onExecute(env: ImEnvironment): DialogsExt {
        val dialogs = env.submitCommandDirect(args.changerTag, DialogsGetByIdCmd(args))
        // A set, so a peer who is also listed among the members is asked for only once.
        val userIds = IntArraySet()
        dialogs.get(args.dialogId)?.let { dialog ->
            if (dialog.peerType == PeerType.USER) userIds.add(dialog.id)
            dialog.members.filter { it.isType(MemberType.USER) }.forEach { userIds.add(it.id) }
        }
        val users = env.submitCommandDirect(args.changerTag, UsersGetByIdCmd(userIds, args.source, args.isAwaitNetwork, args.changerTag))
        return DialogsExt(dialogs, ProfilesInfo(users))
    }
}
