/*
 * Hands the whole job to MsgProfilesLoader with Source.CACHE, passing this command along as the
 * caller.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.messages.MsgProfilesLoader
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.Msg

/** The profiles that the list shows with [msgs] (their senders), as the cache holds them; the missing ones are marked expired. */
class MsgListEntitiesLoadCmd(private val msgs: List<Msg>) : BaseImEngineCmd<ProfilesInfo>() {

    override fun onExecute(env: ImEnvironment): ProfilesInfo = MsgProfilesLoader.load(env, this, msgs, Source.CACHE)
}
