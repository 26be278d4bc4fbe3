/*
 * Bundles the result of a cache history load for the message list: the dialogs, the merged message
 * history, the adapter entries built from it, and the loaded profiles.
 */
package com.vk.im.ui.components.msg_list.model

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

data class HistoryFromCacheModel(
        val dialogs: EntityIntMap<Dialog>,
        val history: MsgHistory,
        val entryList: AdapterEntryList,
        val profiles: ProfilesInfo)
