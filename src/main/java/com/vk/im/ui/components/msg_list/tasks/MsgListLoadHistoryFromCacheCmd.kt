/*
 * Engine command that builds the cache-loaded model for one dialog. loadModel fetches the dialog
 * by id and reads up to limit messages from the cache, starting at sinceWeight in the given
 * direction. It merges those messages into the existing history and loads profiles for them. It
 * then builds the adapter entries from the merged history together with readTill. Each sub-command
 * runs through submitCommandDirect, with this command passed as the first argument. Because equals
 * and hashCode leave historyExists out, two commands that differ only in their existing history
 * compare equal.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryGetCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.utils.ImMsgHistoryMerger
import com.vk.im.ui.components.msg_list.model.HistoryFromCacheModel
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

@Suppress("CanBeParameter")
class MsgListLoadHistoryFromCacheCmd(
        private val dialogId: Int,
        private val sinceWeight: Weight,
        private val direction: Direction,
        private val limit: Int,
        private val historyExists: MsgHistory,
        private val readTill: Int) : BaseImEngineCmd<HistoryFromCacheModel>() {

    private lateinit var environment: ImEnvironment

    override fun execute(env: ImEnvironment): HistoryFromCacheModel {
        return loadModel(env)
    }

    /**
     * Public, so the model can be built with a given environment without going through execute;
     * the environment is stored on each call.
     */
    fun loadModel(env: ImEnvironment): HistoryFromCacheModel {
        this.environment = env
        val dialogs = env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId)))
        val historyNew = env.submitCommandDirect(this, MsgHistoryGetCmd(
                MsgHistoryGetArgs.Builder()
                .dialogId(dialogId)
                .since(sinceWeight, direction)
                .limit(limit)
                .source(Source.CACHE)
                .build()))
        // Merging happens before the adapter entries are built, so the entries cover the existing
        // history plus the new page, not just the page.
        val mergedHistory = ImMsgHistoryMerger.merge(historyExists, historyNew)
        // Profiles are requested only for the messages just read from the cache, not for the whole
        // merged history.
        val profiles = env.submitCommandDirect(this, MsgListEntitiesLoadCmd(historyNew.list))
        val entryList = AdapterEntryList.create(mergedHistory, readTill)
        return HistoryFromCacheModel(dialogs, mergedHistory, entryList, profiles)
    }

    /**
     * Compares every constructor value except historyExists, so the history snapshot plays no part
     * in whether two commands are the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MsgListLoadHistoryFromCacheCmd
        if (dialogId != other.dialogId) return false
        if (sinceWeight != other.sinceWeight) return false
        if (direction != other.direction) return false
        if (limit != other.limit) return false
        if (readTill != other.readTill) return false
        return true
    }

    /**
     * Combines exactly the fields that equals compares, each step multiplying by 31, which keeps
     * equal commands on equal hash codes.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + sinceWeight.hashCode()
        result = 31 * result + direction.hashCode()
        result = 31 * result + limit
        result = 31 * result + readTill.hashCode()
        return result
    }

    override fun toString(): String {
        return "MsgListLoadHistoryFromCacheCmd(dialogId=$dialogId, sinceWeight=$sinceWeight, direction=$direction, limit=$limit, readTill=$readTill)"
    }
}
