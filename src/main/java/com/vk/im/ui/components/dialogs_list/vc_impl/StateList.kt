/*
 * Mutable holder that the dialogs list's Java code reads through plain fields. applyInfo assigns
 * the page's list, map and profiles as they come, and reset empties them.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.util.SparseArray
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.components.dialogs_list.vc_models.DialogsListInfo

/** What the dialogs list shows: its state (1 progress, 2-4 an empty state, 5 the list) and the data of the last page. */
class StateList {
    @JvmField var state = 0
    @JvmField var dialogs: List<Dialog> = emptyList()
    @JvmField var lastMsgs = SparseArray<Msg>()
    @JvmField var profiles = ProfilesSimpleInfo()
    /** The count of message requests. */
    @JvmField var count = 0

    fun applyInfo(info: DialogsListInfo) {
        dialogs = info.dialogs
        lastMsgs = info.lastMsgs
        profiles = info.profiles
        count = info.requestsCount
    }

    /**
     * Empties the dialogs, messages and profiles and zeroes the request count, but leaves state
     * untouched.
     */
    fun reset() {
        applyInfo(DialogsListInfo(emptyList(), SparseArray(), ProfilesSimpleInfo(), com.vk.im.engine.models.dialogs.DialogsFilter.ALL, 0, false))
    }
}
