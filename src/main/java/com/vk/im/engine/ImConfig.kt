package com.vk.im.engine

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.messages.MsgSendOptions
import com.vk.instantjobs.InstantJobLogger
import java.io.File

/**
 * What the Application gives the engine: the logger (tracker) of its failures, the signed-in account, where the cache
 * lives (null: in memory), the options of the messages it sends.
 */
class ImConfig(
    val tracker: InstantJobLogger,
    val member: Member,
    val dbFile: File?,
    val msgSendOptions: MsgSendOptions = MsgSendOptions()
)
