package com.vk.im.ui.components.dialog_pinned_msg.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsExt

/** The banner's first load: the dialog and its profiles from the cache. */
internal class LoadInitCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<DialogsExt>() {
    override fun onExecute(env: ImEnvironment): DialogsExt =
        env.submitCommandDirect(this, DialogsGetByIdExtCmd(DialogsGetByIdArgs(dialogId, Source.CACHE, false, changerTag)))
}

/** The dialog and its profiles from the cache again, after the cache changed. */
internal class LoadAllByCacheCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<DialogsExt>() {
    override fun onExecute(env: ImEnvironment): DialogsExt =
        env.submitCommandDirect(this, DialogsGetByIdExtCmd(DialogsGetByIdArgs(dialogId, Source.CACHE, false, changerTag)))
}

/** The dialog and its profiles from the server, once the cached ones turned out missing or stale. */
internal class LoadAllByActualCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<DialogsExt>() {
    override fun onExecute(env: ImEnvironment): DialogsExt =
        env.submitCommandDirect(this, DialogsGetByIdExtCmd(DialogsGetByIdArgs(dialogId, Source.NETWORK, true, changerTag)))
}
