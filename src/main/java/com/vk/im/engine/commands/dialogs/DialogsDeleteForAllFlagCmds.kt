/*
 * Keeps one yes/no choice in the cache's key-value store under a single key, written as the text
 * "1" or "0". The setter writes it and the getter reads it back.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd

private const val DELETE_FOR_ALL_KEY = "dialogs_delete_for_all"

/** Whether the user last chose to delete messages for everyone (kept in the cache; false until chosen). */
class DialogsDeleteForAllFlagGetCmd : BaseImEngineCmd<Boolean>() {
    /**
     * Any stored text other than "1" reads as false.
     */
    override fun onExecute(env: ImEnvironment): Boolean = env.storageManager.getValue(DELETE_FOR_ALL_KEY) == "1"
}

/** Keeps the user's choice to delete messages for everyone, for the next deletion. */
class DialogsDeleteForAllFlagSetCmd(private val deleteForAll: Boolean, private val changerTag: Any?) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) = env.storageManager.putValue(DELETE_FOR_ALL_KEY, if (deleteForAll) "1" else "0")
}
