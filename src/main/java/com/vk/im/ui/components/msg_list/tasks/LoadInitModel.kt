/*
 * Holds the data for an initial message list load: dialogs, history, profiles, the
 * deleteForAllChecked flag, the openAtMsgVkId value, and the adapter entries built for display.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

data class LoadInitModel(
        val dialogs: EntityIntMap<Dialog>,
        val history: MsgHistory,
        val profilesInfo: ProfilesInfo,
        val deleteForAllChecked: Boolean,
        val openAtMsgVkId: Int,
        val entryList: AdapterEntryList)
