/*
 * Loads a dialog, its profiles and the list of users composing in it, reading only from the cache,
 * and returns them together as one Result. onExecute delegates to load, which runs two nested
 * commands one after another through the same environment.
 */
package com.vk.im.ui.components.dialog_header.info.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.composing.ComposingGetByDialogIdCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Profiles
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.models.typing.MsgComposing

data class LoadAllByCacheCmd(
    private val dialogId: Int,
    private val changerTag: Any
) : BaseImEngineCmd<LoadAllByCacheCmd.Result>() {
    data class Result(
        val dialog: EntityValue<Dialog>,
        val profiles: Profiles,
        val composing: List<MsgComposing>
    )

    override fun onExecute(env: ImEnvironment): Result = load(env)

    fun load(env: ImEnvironment): Result {
        /**
         * Source.CACHE keeps this read local, and changerTag is passed through unchanged to the
         * dialog query.
         */
        val dialogsExt: DialogsExt = env.submitCommandDirect(this, DialogsGetByIdExtCmd(DialogsGetByIdArgs(dialogId, Source.CACHE, false, changerTag)))
        val composing: List<MsgComposing> = env.submitCommandDirect(this, ComposingGetByDialogIdCmd(dialogId))
        /**
         * Only the entry for this dialogId is kept; profiles come back for the whole lookup.
         */
        val dialog = dialogsExt.dialogs.getValue(dialogId)
        return Result(dialog, dialogsExt.profiles, composing)
    }
}
