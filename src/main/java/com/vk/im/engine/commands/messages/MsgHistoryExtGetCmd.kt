/*
 * Runs the history command directly, with itself as caller, and then loads profiles for the page's
 * messages. Profiles are always read from the cache, whatever args.source says, so no network is
 * used for them here.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.MsgHistoryExt

/**
 * A page of history as [MsgHistoryGetCmd] gives it, with its senders' profiles as the cache holds them: the
 * ones it lacks are marked expired, for the caller to refresh.
 */
class MsgHistoryExtGetCmd(private val args: MsgHistoryGetArgs) : BaseImEngineCmd<MsgHistoryExt>() {

    override fun onExecute(env: ImEnvironment): MsgHistoryExt {
        val history = env.submitCommandDirect(this, MsgHistoryGetCmd(args))
        return MsgHistoryExt(history, MsgProfilesLoader.load(env, this, history.list, Source.CACHE))
    }

    override fun toString(): String = "MsgHistoryExtGetCmd(args=$args)"
}
