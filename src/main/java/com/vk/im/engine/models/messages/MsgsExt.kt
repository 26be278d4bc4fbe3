package com.vk.im.engine.models.messages

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo

/** Messages by the id they were asked for, with the profiles of their senders. */
class MsgsExt(val msgs: EntityIntMap<Msg>, val profiles: ProfilesInfo)
