package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.components.msg_list.StateHistory

/** What [UpdateMsgViaCacheTask1] made: the new state of the list and the messages that it read. */
class UpdateMsgViaCacheTask(val history: StateHistory, val msgs: EntityIntMap<Msg>)
