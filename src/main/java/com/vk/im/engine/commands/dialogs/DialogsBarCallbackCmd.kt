/*
 * Sends a dialog bar's callback data to the server through the API manager and returns that call's
 * Boolean result. Validation happens at construction, and equality, hashing and text output are
 * written by hand over all four fields.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.Validation
import com.vk.im.engine.internal.api_commands.AssertUtils
import com.vk.im.engine.internal.api_commands.messages.MessagesConversationBarCallbackApiCmd

/**
 * Команда на отправку callback-данных бара диалога на сервер
 */
class DialogsBarCallbackCmd(
    private val dialogId: Int,
    private val callbackData: String,
    private val isAwaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Boolean>() {

    init {
        // dialogId is checked when the command is built, so an invalid id is reported before
        // anything runs.
        AssertUtils.assertArg("dialogId", dialogId, Validation.isValidDialogId(dialogId))
    }

    override fun onExecute(env: ImEnvironment): Boolean {
        return sendCallback(env)
    }

    fun sendCallback(env: ImEnvironment): Boolean {
        // isAwaitNetwork is passed straight into the API command, and nothing is written locally.
        return env.apiManager().execute(
            MessagesConversationBarCallbackApiCmd(dialogId, callbackData, isAwaitNetwork)
        )
    }

    /**
     * Two commands are equal only when the id, data, flag and changerTag all match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogsBarCallbackCmd) return false
        if (dialogId != other.dialogId) return false
        if (callbackData != other.callbackData) return false
        if (isAwaitNetwork != other.isAwaitNetwork) return false
        if (changerTag != other.changerTag) return false
        return true
    }

    override fun hashCode(): Int {
        // This uses the usual multiply-by-31 chain over the same fields that equals compares, and
        // a null changerTag adds 0.
        var result = dialogId
        result = 31 * result + callbackData.hashCode()
        result = 31 * result + isAwaitNetwork.hashCode()
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // callbackData is printed in quotes.
        return "DialogsBarCallbackCmd(dialogId=$dialogId, callbackData='$callbackData', isAwaitNetwork=$isAwaitNetwork, changerTag=$changerTag)"
    }
}
