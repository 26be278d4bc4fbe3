/*
 * Calls messages.searchConversations directly and passes each returned item through the dialog
 * parser and the merge. It then reads the stored dialog back, so the result holds the cache's
 * view. Profiles are built from the response's profiles array, with the id and names only.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.internal.api_parsers.MsgApiParser
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.users.User
import org.json.JSONObject

/**
 * Searches the user's dialogs by name ([SearchMode.PEERS]; an empty query gives them all, newest first):
 * messages.searchConversations, its dialogs merged into the cache, with the profiles of their users.
 * [fromMsgId] and [peerId] page and narrow a search of messages, which this client does not make.
 */
class MsgSearchExtCmd(
    private val query: String,
    private val source: Source,
    private val mode: SearchMode,
    private val limit: Int,
    private val offset: Int,
    private val fromMsgId: Int?,
    private val peerId: Int?,
    private val awaitNetwork: Boolean
) : BaseImEngineCmd<MsgSearchExtCmd.Result>() {

    class Result(val dialogs: List<Dialog>, val profiles: ProfilesSimpleInfo)

    override fun onExecute(env: ImEnvironment): Result {
        val jo = env.apiManager.execute(ImApiMethodCmd("messages.searchConversations",
            mapOf("q" to query, "count" to limit, "offset" to offset, "extended" to 1))) as JSONObject
        /**
         * getJSONArray throws if the response has no items array.
         */
        val items = jo.getJSONArray("items")
        val dialogs = (0 until items.length()).mapNotNull { i ->
            val dialog = MsgApiParser.parseDialog(items.getJSONObject(i))
            DialogInfoMergeTask(dialog).merge(env)
            // Reading back after the merge gives the merged dialog; one the cache still lacks is
            // dropped by mapNotNull.
            env.storageManager.dialogs.get(dialog.id)
        }
        val profiles = ProfilesSimpleInfo()
        /**
         * optJSONArray gives null when profiles is absent, and the loop then runs zero times.
         */
        val users = jo.optJSONArray("profiles")
        for (i in 0 until (users?.length() ?: 0)) {
            val u = users!!.getJSONObject(i)
            // Missing names become empty strings through optString, while a missing id throws.
            profiles.users.put(u.getInt("id"), User(u.getInt("id"), u.optString("first_name"), u.optString("last_name")))
        }
        return Result(dialogs, profiles)
    }
}
