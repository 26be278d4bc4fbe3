/*
 * Hides a dialog's bar by asking the server first and only then changing the cache, so if the
 * server call throws, the cached dialog keeps its bar. One transaction clears the bar and stores
 * the dialog back. An update event carrying that single dialog follows only when the cache held
 * it, and the server's answer is returned in every case.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.internal.api_commands.messages.MessagesHideConversationBarApiCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.dialogs.Dialog

/**
 * Hides the dialog's bar: the server is told (messages.hideConversationBar), then the cached dialog loses its
 * bar and an [OnDialogUpdateEvent] with it goes out. Gives whether the server took it.
 */
class DialogsBarHideCmd(
    private val dialogId: Int,
    private val isAwaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Boolean>() {

    override fun onExecute(env: ImEnvironment): Boolean {
        val result = env.apiManager.execute(MessagesHideConversationBarApiCmd(dialogId))
        val dialog = env.storageManager.execTransaction { sm ->
            sm.dialogs.get(dialogId)?.also {
                it.bar = null
                sm.dialogs.put(it)
            }
        }
        if (dialog != null) {
            val dialogs = EntityIntMap<Dialog>(1)
            dialogs.put(dialogId, dialog)
            env.emitEvent(this, OnDialogUpdateEvent(changerTag, dialogId, dialogs))
        }
        return result
    }
}
