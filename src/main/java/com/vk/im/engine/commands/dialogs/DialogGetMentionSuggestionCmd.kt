/*
 * Builds the mention list for a chat. It refreshes the chat from the server into the cache when
 * asked to, then reads the chat's members and loads their user profiles through UsersGetByIdCmd
 * run inline. It keeps the members whose name matches the query. Every step, the nested user
 * command included, runs on the calling thread.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationsByIdApiCmd
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Suggestion
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntArraySet

/**
 * The members of chat [dialogId] that a mention can name: users and groups other than the current user, whose
 * name has a word starting with [query] (every one for an empty query), in the chat's order. From the cache
 * they come marked expired when the cache lacks the chat or one of their profiles; [Source.ACTUAL] (or NETWORK)
 * first asks the server for the chat and the users, and gives what it then has as up to date.
 */
class DialogGetMentionSuggestionCmd(
    private val dialogId: Int,
    private val query: String,
    private val source: Source,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Suggestion>() {

    override fun onExecute(env: ImEnvironment): Suggestion {
        // Any source but CACHE counts as a server read, NETWORK included.
        val fromServer = source != Source.CACHE
        if (fromServer) {
            // Merged before the read below, so that read sees the server's copy of the chat.
            env.apiManager.execute(MessagesGetConversationsByIdApiCmd(listOf(dialogId))).forEach { DialogInfoMergeTask(it).merge(env) }
        }
        // Null when the chat is not cached; then no members are suggested.
        val dialog = env.storageManager.dialogs.get(dialogId)
        val current = env.member
        // differsFrom drops the current user, and members of any other type are left out.
        val members = dialog?.members.orEmpty().filter { it.differsFrom(current) && (it.isType(MemberType.USER) || it.isType(MemberType.GROUP)) }

        val userIds = IntArraySet()
        // Only users are looked up; groups get no profile.
        members.filter { it.isType(MemberType.USER) }.forEach { userIds.add(it.id) }
        val users = env.submitCommandDirect(changerTag, UsersGetByIdCmd(userIds, if (fromServer) Source.ACTUAL else Source.CACHE, awaitNetwork, changerTag))
        // For a server read the map is rebuilt from users.cached, entry by entry; a cache read
        // uses the result as is.
        val profiles = if (fromServer) EntityIntMap<User>().also { map -> for (i in 0 until users.size()) map.put(users.cached.keyAt(i), users.cached.valueAt(i)) } else users

        val words = query.trim().lowercase()
        // Groups pass null as their name, so they appear only for an empty query. Query " AN "
        // becomes "an" and matches a user named "Red Ant" through the word "ant"; "an t" matches
        // nothing, because the query is not split.
        val found = members.filter { member -> words.isEmpty() || nameMatches(if (member.isType(MemberType.USER)) profiles.get(member.id)?.name else null, words) }
        // The flag given to EntityValue is true only for a cache read that found no chat.
        return Suggestion(EntityValue<List<Member>>(found, !fromServer && dialog == null), ProfilesInfo(profiles))
    }

    /**
     * Names split on single spaces; a null name never matches.
     */
    private fun nameMatches(name: String?, query: String): Boolean =
        name != null && name.lowercase().split(' ').any { it.startsWith(query) }
}
