/*
 * Refreshes one dialog's message history from the actual source, waiting for the network, and then
 * reloads the dialog itself. execute hands off to loadData, which checks the arguments and then
 * runs the history request before the dialog request. Both are submitted directly through the
 * environment, with this command as the parent. Their results are thrown away, so a caller only
 * sees completion or a thrown error. Equality and hashing ignore changerTag, so two requests for
 * the same window of history compare equal.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.commands.messages.MsgHistoryExtGetCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.models.messages.MsgHistoryExt

/**
 * The constructor picks one of three loading modes: from sinceWeight in a direction, around
 * msgVkId, or from the latest messages when both are null.
 */
class MsgListRefreshHistoryCmd(
    private val dialogId: Int,
    private val sinceWeight: Weight? = null,
    private val direction: Direction? = null,
    private val msgVkId: Long? = null,
    private val limit: Int,
    private val changerTag: Any
) : BaseImEngineCmd<Unit>() {

    override fun execute(env: ImEnvironment) {
        loadData(env)
    }

    fun loadData(env: ImEnvironment) {
        // A weight without a direction is rejected before any request is made; a direction without
        // a weight is allowed and simply unused.
        if (sinceWeight != null && direction == null)
            throw IllegalArgumentException("order is null")

        // History is loaded first, so if that request throws, the dialog is never reloaded.
        loadHistory(env)
        loadDialog(env)
    }

    private fun loadHistory(env: ImEnvironment): MsgHistoryExt {
        // sinceWeight takes precedence. If both sinceWeight and msgVkId are set, the weight is
        // used and msgVkId is ignored; if neither is set, the newest messages are read.
        val args = when {
            sinceWeight != null -> MsgHistoryGetArgs
                .Builder()
                .dialogId(dialogId)
                .since(sinceWeight, direction!!)
                .limit(limit)
                .source(Source.ACTUAL)
                .awaitNetwork(true)
                .build()
            msgVkId != null -> MsgHistoryGetArgs
                .Builder()
                .dialogId(dialogId)
                .aroundMsgVkId(msgVkId)
                .limit(limit)
                .source(Source.ACTUAL)
                .awaitNetwork(true)
                .build()
            else -> MsgHistoryGetArgs
                .Builder()
                .dialogId(dialogId)
                .fromLatest()
                .limit(limit)
                .source(Source.ACTUAL)
                .awaitNetwork(true)
                .build()
        }

        // The returned history is discarded by loadData; the call matters only for the work it
        // triggers.
        return env.submitCommandDirect(this, MsgHistoryExtGetCmd(args))
    }

    private fun loadDialog(env: ImEnvironment): DialogsExt {
        // changerTag is used only here, in the dialog request, and not in the history request.
        return env.submitCommandDirect(this, DialogsGetByIdExtCmd(
            DialogsGetByIdArgs(
            dialogId, Source.ACTUAL, true, changerTag
        )
        ))
    }

    // changerTag is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MsgListRefreshHistoryCmd

        if (dialogId != other.dialogId) return false
        if (sinceWeight != other.sinceWeight) return false
        if (direction != other.direction) return false
        if (msgVkId != other.msgVkId) return false
        if (limit != other.limit) return false

        return true
    }

    /**
     * Hashes the same five fields that equals compares and leaves out changerTag, which keeps it
     * consistent with equals.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + (sinceWeight?.hashCode() ?: 0)
        result = 31 * result + (direction?.hashCode() ?: 0)
        result = 31 * result + (msgVkId?.hashCode() ?: 0)
        result = 31 * result + limit
        return result
    }

    override fun toString(): String {
        return "MsgListRefreshHistoryCmd(dialogId=$dialogId, sinceWeight=$sinceWeight, direction=$direction, msgVkId=$msgVkId, limit=$limit)"
    }
}
