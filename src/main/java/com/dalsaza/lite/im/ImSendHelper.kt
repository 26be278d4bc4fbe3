/*
 * Submits one multi-send command to the engine on behalf of the named caller.
 */
package com.dalsaza.lite.im

import com.vk.im.engine.commands.messages.MsgSendMultipleCmd
import com.vk.im.engine.models.attaches.Attach

/** Sends one message (text and attaches) to several dialogs at once. */
object ImSendHelper {
    fun send(caller: String, text: String, attaches: List<Attach>, dialogIds: Collection<Int>, entryPoint: String) {
        // Duplicate dialog ids collapse in toSet, so each dialog gets the message once.
        ImEngineProvider.getInstance().submitCommand(caller, MsgSendMultipleCmd(dialogIds.toSet(), text, attaches, entryPoint)).subscribe({}, {})
    }
}
