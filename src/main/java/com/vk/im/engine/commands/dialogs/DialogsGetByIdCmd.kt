/*
 * Looks up a dialog by id and goes to the server only when the chosen source needs it. After a
 * server call it reads the cache again, so the result is always the dialog as stored after the
 * merge, never the raw server copy.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationsByIdApiCmd
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

/**
 * A dialog by id: from the cache; from the server (messages.getConversationsById, merged into the cache) for
 * [Source.NETWORK], or for [Source.ACTUAL] when the cache lacks it. A dialog missing from the cache is marked
 * expired; one that the server does not give either is left out.
 */
class DialogsGetByIdCmd(private val args: DialogsGetByIdArgs) : BaseImEngineCmd<EntityIntMap<Dialog>>() {

    override fun onExecute(env: ImEnvironment): EntityIntMap<Dialog> {
        val id = args.dialogId
        val storage = env.storageManager.dialogs
        // NETWORK skips the first cache read, so the server is always asked.
        val cached = if (args.source == Source.NETWORK) null else storage.get(id)
        // For example, ACTUAL with a cached dialog makes no server call, and CACHE never makes
        // one.
        if (args.source != Source.CACHE && cached == null) {
            env.apiManager.execute(MessagesGetConversationsByIdApiCmd(listOf(id))).forEach { DialogInfoMergeTask(it).merge(env) }
        }
        val result = EntityIntMap<Dialog>(1)
        val dialog = cached ?: storage.get(id)
        // An id is marked expired only for CACHE; with NETWORK or ACTUAL, a dialog still missing
        // after the merge is simply left out of the map.
        if (dialog != null) result.put(id, dialog) else if (args.source == Source.CACHE) result.expired.add(id)
        return result
    }
}
