/*
 * Builds one page of the dialogs list. Unless the source is the cache, it first pulls
 * conversations from the API and merges dialogs, users and last messages into storage. It then
 * always reads the page back from storage, fills in last messages and profiles, and works out
 * whether more dialogs exist.
 */
package com.vk.im.ui.components.dialogs_list

import android.util.SparseArray
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.messages.MsgProfilesLoader
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationsApiCmd
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.components.dialogs_list.vc_models.DialogsListInfo

/**
 * The first [limit] dialogs of [filter], newest first, with their last messages and the users they and those messages name: the
 * server's (messages.getConversations, merged into the cache with the users' profiles and the last messages) unless [source] is the cache, then as the cache
 * orders them. Message requests are not kept apart here, so that filter has none.
 */
class DialogsListLoadCmd(private val filter: DialogsFilter, private val limit: Int, private val source: Source) : BaseImEngineCmd<DialogsListInfo>() {

    override fun onExecute(env: ImEnvironment): DialogsListInfo {
        val lastMsgs = SparseArray<Msg>()
        // -1 means there is no server count, so hasMore falls back to the number of stored
        // dialogs.
        var total = -1
        if (source != Source.CACHE) {
            try {
                val page = env.apiManager.execute(MessagesGetConversationsApiCmd(0, limit))
                page.dialogs.forEach { DialogInfoMergeTask(it).merge(env) }
                page.profiles.forEach { env.storageManager.users.put(it) }
                // The server's last messages are kept by dialog id, so the storage lookup below
                // skips those dialogs.
                page.lastMsgs.forEach { MsgHistoryFromServerMergeTask(it).merge(env); lastMsgs.put(it.dialogId, it) }
                total = page.count
            } catch (e: Exception) {
                // ACTUAL falls back to what the cache has
                if (source == Source.NETWORK) throw e
            }
        }
        val storage = env.storageManager
        // One extra row is read to tell whether more dialogs exist beyond the page.
        val all = storage.dialogs.getAll(limit + 1)
        val dialogs = when (filter) {
            DialogsFilter.ALL -> all.take(limit)
            // Unread filtering happens after the cut, so such a page can hold fewer than limit
            // dialogs.
            DialogsFilter.ONLY_UNREAD -> all.take(limit).filter { it.hasUnread() }
            DialogsFilter.ONLY_REQUESTS -> emptyList()
        }
        val profiles = ProfilesSimpleInfo()
        dialogs.forEach { d ->
            if (lastMsgs.get(d.id) == null) storage.messages.getByVkId(d.lastMsgVkId)?.let { lastMsgs.put(d.id, it) }
            storage.users.get(d.id)?.let { profiles.users.put(d.id, it) }
        }
        // and those whom a chat event, as a last message, names: the ones that the cache lacks from the server, as the chat gets them
        val events = dialogs.mapNotNull { lastMsgs.get(it.id) }.filter { it !is WithUserContent }
        // Profiles for these messages are tried from ACTUAL first; any failure there repeats the
        // load from the cache.
        profiles.add(runCatching { MsgProfilesLoader.load(env, this, events, Source.ACTUAL) }.getOrElse { MsgProfilesLoader.load(env, this, events, Source.CACHE) }.toSimpleInfo())
        // Example with limit 20: a server count of 35 gives true. With no count, 21 stored dialogs
        // give true and 20 give false. ONLY_REQUESTS always reports no more.
        val hasMore = if (total >= 0) total > limit else all.size > limit
        return DialogsListInfo(dialogs, lastMsgs, profiles, filter, 0, filter != DialogsFilter.ONLY_REQUESTS && hasMore)
    }
}
