/*
 * Loads a single dialog from the local cache only. It wraps a DialogsGetByIdCmd with Source.CACHE
 * and runs it through the environment as a nested command. Equality and hashing use both dialogId
 * and changerTag, so loads of the same dialog with different tags count as different commands.
 */
package com.vk.im.ui.components.dialog_bar.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

/**
 * Команда загрузки чата Im-Engine из кеша.
 */
internal class LoadAllByCacheCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<EntityIntMap<Dialog>>() {
    override fun execute(environment: ImEnvironment): EntityIntMap<Dialog> {
        return loadDialogs(environment)
    }

    fun loadDialogs(env: ImEnvironment): EntityIntMap<Dialog> {
        // changerTag and the false flag are passed through unchanged, and this command is handed
        // to submitCommandDirect as the caller.
        val cmd = DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.CACHE, false, changerTag))
        return env.submitCommandDirect(this, cmd)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadAllByCacheCmd) return false

        if (dialogId != other.dialogId) return false
        if (changerTag != other.changerTag) return false

        return true
    }

    /**
     * Mirrors equals by folding in both fields with factor 31; for example, dialogId 5 gives 155 +
     * changerTag.hashCode().
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + changerTag.hashCode()
        return result
    }

    /**
     * changerTag is not included in the text, even though it takes part in equality.
     */
    override fun toString(): String {
        return "LoadAllByCacheCmd(dialogId=$dialogId)"
    }
}
