/*
 * Changes only the cached flag, with no server call. Inside one transaction the dialog is read,
 * skipped when it is missing or already in the wanted state, and otherwise updated and stored. The
 * update event follows only a real change.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.dialogs.Dialog

/** Shows or hides a dialog's pinned message for this user (the cache keeps the choice); gives whether it changed. */
class DialogsPinnedMsgChangeVisibilityCmd(
    private val dialogId: Int,
    private val visible: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Boolean>() {
    override fun onExecute(env: ImEnvironment): Boolean {
        val dialog = env.storageManager.execTransaction { sm ->
            sm.dialogs.get(dialogId)?.takeIf { it.isPinnedMsgVisible != visible }?.also {
                it.isPinnedMsgVisible = visible
                sm.dialogs.put(it)
            }
        } ?: return false
        env.emitEvent(this, OnDialogUpdateEvent(changerTag, dialogId, EntityIntMap<Dialog>(1).apply { put(dialogId, dialog) }))
        return true
    }
}
