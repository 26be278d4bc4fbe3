package com.vk.im.engine.internal.merge.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.merge.MergeTask
import com.vk.im.engine.models.Member

/**
 * Adds a chat member to a chat dialog info
 */
class DialogMemberAddMergeTask constructor(
        internal val dialogId: Int,
        internal val member: Member
) : MergeTask<Boolean>() {

    override fun execute(env: ImEnvironment): Boolean {
        return merge(env)
    }

    override fun merge(env: ImEnvironment): Boolean {
        // The result is always true, whatever the transaction changed.
        env.storageManager.execTransaction(AddMemberTransaction(this))
        // TODO We assume that this transaction will always affect local data,
        // TODO but that’s not quite so, we can return the result of the transaction (from merge)
        return true
    }
}
