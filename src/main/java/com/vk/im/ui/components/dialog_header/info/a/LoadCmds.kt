/*
 * Loads the header's dialog, its profiles and the members typing there in one command. The first
 * load reads from the cache and the follow-up from ACTUAL. The shared load wraps the dialog in an
 * EntityValue that can be flagged expired, and each command repackages the triple into its own
 * Result.
 */
package com.vk.im.ui.components.dialog_header.info.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.composing.ComposingGetByDialogIdCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.typing.MsgComposing

/** The dialog (missing: expired), its profiles and who is typing there, from [source]. */
private fun load(cmd: Any, env: ImEnvironment, dialogId: Int, source: Source, changerTag: Any): Triple<EntityValue<Dialog>, ProfilesInfo, List<MsgComposing>> {
    // The third argument is true for every source except the cache.
    val ext = env.submitCommandDirect(cmd, DialogsGetByIdExtCmd(DialogsGetByIdArgs(dialogId, source, source != Source.CACHE, changerTag)))
    // The flag is set when the dialog is missing or listed as expired, so a cache hit that needs
    // refreshing is marked too.
    val dialog = EntityValue(ext.dialogs.get(dialogId), ext.dialogs.isMissing(dialogId) || ext.dialogs.expired.contains(dialogId))
    // Typing members are read by a separate nested command after the dialog.
    return Triple(dialog, ext.profiles, env.submitCommandDirect(cmd, ComposingGetByDialogIdCmd(dialogId)))
}

/** The header's first load: from the cache. */
class LoadInitCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<LoadInitCmd.Result>() {
    class Result(val dialog: EntityValue<Dialog>, val profiles: ProfilesInfo, val composing: List<MsgComposing>)

    override fun onExecute(env: ImEnvironment): Result = load(this, env, dialogId, Source.CACHE, changerTag).let { Result(it.first, it.second, it.third) }
}

/** The header's data, from the server where the cache lacks it. */
class LoadAllByActualCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<LoadAllByActualCmd.Result>() {
    class Result(val dialog: EntityValue<Dialog>, val profiles: ProfilesInfo, val composing: List<MsgComposing>)

    override fun onExecute(env: ImEnvironment): Result = load(this, env, dialogId, Source.ACTUAL, changerTag).let { Result(it.first, it.second, it.third) }
}
