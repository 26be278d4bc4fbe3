package com.vk.im.engine.models.messages

import com.vk.im.engine.models.ProfilesInfo

/** A page of history with the profiles of its senders. */
class MsgHistoryExt(val history: MsgHistory, val profiles: ProfilesInfo)
