/*
 * Mutable holder of everything the dialog info header shows: the dialog and profiles entities,
 * typing members, and sync and UI flags. Derived properties build a Member, a DialogExt and the
 * presence checks from dialogId and the cached dialog.
 */
package com.vk.im.ui.components.dialog_header.info

import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.EntityWithId
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.SyncState
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.ui.components.common.DialogActionsUiDelegate

/**
 * Состояние компонента с информацией о диалоге
 */
class State {
    var loaded = false
    var syncState = SyncState.DISCONNECTED
    /**
     * 0 means no dialog is set, which is exactly what hasDialogId tests.
     */
    var dialogId = 0
    var dialogEntity = EntityValue<Dialog>()
    var profilesInfo = ProfilesInfo()
    var composingMembers: MutableList<MsgComposing> = ArrayList()
    var updating = false
    var refreshing = false
    var enabled = true
    var actionsDelegate: DialogActionsUiDelegate? = null
    var visible = false
    var editable = false
    var pinned = false
    var hasMore = false

    fun hasDialogId(): Boolean {
        return dialogId != 0
    }

    val hasDialogId: Boolean get() = hasDialogId()
    val hasData: Boolean get() = hasData()
    var syncRunning = false
    /**
     * A new Member is built from dialogId on every read.
     */
    val peer: Member get() = Member(dialogId)

    val dialog: Dialog?
        get() = dialogEntity.cached

    /**
     * True when either the dialog entity or the profiles info is marked invalid.
     */
    fun hasData(): Boolean = dialogEntity.isInvalid || profilesInfo.isInvalid

    /**
     * Built fresh on each read from dialogId and the cached dialog, which may be null; the third
     * EntityWithId argument is always false.
     */
    val dialogExt: DialogExt
        get() = DialogExt(EntityWithId(dialogId, dialogEntity.cached, false), profilesInfo)
}
