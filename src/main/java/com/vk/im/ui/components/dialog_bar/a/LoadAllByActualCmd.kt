/*
 * Requests the bar's one dialog by id from the network and returns the resulting id-keyed map. The
 * change tag is passed through in the arguments, with the third argument set to true.
 */
package com.vk.im.ui.components.dialog_bar.a

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

/** The bar's dialog from the server, once the cached one turned out missing or stale. */
internal class LoadAllByActualCmd(private val dialogId: Int, private val changerTag: Any) : BaseImEngineCmd<EntityIntMap<Dialog>>() {
    override fun onExecute(env: ImEnvironment): EntityIntMap<Dialog> =
        env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.NETWORK, true, changerTag)))
}
