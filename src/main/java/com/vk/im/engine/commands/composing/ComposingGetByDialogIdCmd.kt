/*
 * Asks the environment's composing manager, built on first use, for one dialog's composing list.
 */
package com.vk.im.engine.commands.composing

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.typing.MsgComposing

/** Who is composing in a dialog now, as the long poll told. */
class ComposingGetByDialogIdCmd(private val dialogId: Int) : BaseImEngineCmd<List<MsgComposing>>() {
    override fun onExecute(env: ImEnvironment): List<MsgComposing> = env.composingManager.getComposing(dialogId)
}
