/*
 * Picks users for search hints from the stored dialogs and saves them as hints. Each load also
 * sets a stored flag, and shouldResetHints reads that flag and clears it, so each load is reported
 * once.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.PeerType

/**
 * Loads the search hints: the users of the dialogs with the latest activity, by rank. Those who keep hints
 * learn from [shouldResetHints] that they changed.
 */
class MsgSearchLoadHintsCmd(private val limit: Int) : BaseImEngineCmd<List<Int>>() {

    override fun onExecute(env: ImEnvironment): List<Int> {
        // Reads up to four times the limit, since groups, chats and the user's own dialog are
        // dropped afterwards: limit 5 reads up to 20 dialogs and keeps the first 5 user ids, or
        // fewer if there are fewer.
        val ids = env.storageManager.dialogs.getAll(limit * 4)
            .filter { it.peerType == PeerType.USER && it.id != env.member.id }
            .map { it.id }
            .take(limit)
        env.storageManager.hints().put(MemberType.USER, ids)
        env.storageManager.putValue(RESET_KEY, "1")
        return ids
    }

    companion object {
        private const val RESET_KEY = "hints_reset"

        /** Whether hints were loaded since the last call; the call takes the news. */
        fun shouldResetHints(env: ImEnvironment): Boolean = env.storageManager.execTransaction { sm ->
            (sm.getValue(RESET_KEY) == "1").also { if (it) sm.putValue(RESET_KEY, "0") }
        }
    }
}
