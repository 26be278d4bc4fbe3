package com.vk.im.ui.components.dialogs_list.vc_models

import android.util.SparseArray
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.messages.Msg

/**
 * A page of the dialogs list: the dialogs of [filter], newest first, their last messages (by dialog id), the
 * profiles they name, the count of message requests, and whether more dialogs follow.
 */
class DialogsListInfo(
    @JvmField val dialogs: List<Dialog>,
    @JvmField val lastMsgs: SparseArray<Msg>,
    @JvmField val profiles: ProfilesSimpleInfo,
    @JvmField val filter: DialogsFilter,
    @JvmField val requestsCount: Int,
    @JvmField val hasMore: Boolean
)
