/*
 * Runs three engine commands inline, in order: the dialog, the history page and the delete-for-all
 * flag. The page's entries are then built with the dialog's read-till id.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsDeleteForAllFlagGetCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.messages.MsgHistoryExtGetCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

/**
 * The first load of a dialog's history: the dialog, a page of [limit] messages (around the message of local id
 * [msgLocalId] when the cache has it, else the newest), their senders' profiles, the "delete for all" choice
 * and the list's rows. The history comes from the cache when it has it, else from the server.
 * The model's target is that message's local id, -2 for the newest, or -1.
 */
class LoadInitCmd(private val dialogId: Int, private val msgLocalId: Int, private val limit: Int, private val changerTag: Any?) : BaseImEngineCmd<LoadInitModel>() {

    override fun onExecute(env: ImEnvironment): LoadInitModel {
        val dialogs = env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.ACTUAL, true, changerTag)))
        // Only a positive id other than Int.MAX_VALUE names a message; Int.MAX_VALUE asks for the
        // newest.
        val target = if (msgLocalId > 0 && msgLocalId != Int.MAX_VALUE) env.storageManager.messages.getByLocalId(msgLocalId) else null
        val args = MsgHistoryGetArgs.Builder().dialogId(dialogId).limit(limit).source(Source.ACTUAL).awaitNetwork(true).changerTag(changerTag)
        // A message known only locally has no server id to anchor on, so the page then starts from
        // the latest.
        if (target != null && !target.isLocal) args.aroundMsgVkId(target.vkId) else args.fromLatest()
        val ext = env.submitCommandDirect(this, MsgHistoryExtGetCmd(args.build()))
        // This is 0 when the dialog is missing from the result.
        val readTill = dialogs.get(dialogId)?.readTillInMsgVkId ?: 0
        val openAt = when {
            // The target counts only if it is in the page. Example: msgLocalId 42, stored with a
            // server id, gives a page around it and a target of 42; Int.MAX_VALUE gives -2; an id
            // that is not found gives -1.
            target != null && ext.history.list.any { it.localId == msgLocalId } -> msgLocalId
            msgLocalId == Int.MAX_VALUE -> -2
            else -> -1
        }
        return LoadInitModel(dialogs, ext.history, ext.profiles, env.submitCommandDirect(this, DialogsDeleteForAllFlagGetCmd()),
            openAt, AdapterEntryList.create(ext.history, readTill))
    }
}
