package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.components.viewcontrollers.msg_list.ScrollParams
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

import kotlin.math.abs

class StateHistory(dialog: Dialog? = null) {

    var history = MsgHistory()

    val dialogValue = EntityValue<Dialog>().apply {
        copyFrom(EntityValue(dialog))
    }

    var profilesInfo = ProfilesInfo()
        private set

    /**
     * At most one load runs at a time. Setting INIT or MORE while another load is active throws.
     * Setting NONE is always allowed and ends the load.
     */
    var state = State.NONE
        set(value) {
            if (value != State.NONE && field != State.NONE) {
                throw IllegalStateException("Starting new load task ($value) when old one ($field) has not finished")
            }
            field = value
        }

    var hasChanges = false

    var adapterEntries: AdapterEntryList? = null

    var scrollLocked = false

    var lastReadMsgId = 0

    var firstUnreadId = 0

    var scrollParams: ScrollParams? = null

    var scrollPosition = -1

    /**
     * Only values above zero count as pending, so both -1 and 0 mean no pending loads.
     */
    var pendingCount = -1

    /** The highlighted message (local id), the one in edit, the read mark when the dialog was opened, the "delete for all" choice. */
    var highlightMsgId = -1
    var editMsgId = -1
    var readTill = 0
    var deleteForAll = false

    enum class State { NONE, INIT, MORE }

    /** Where to load from: a message's weight, the direction, how many. */
    class Cursor(val weight: Weight, val direction: Direction, val count: Int)

    /** The user can't write in the dialog (it can't be changed from here). */
    fun isReadOnly(): Boolean = dialogValue.cached?.chatSettings?.isEnabled == false

    fun findMsgById(id: Int?): Msg? {
        for (i in history.list.indices) {
            val msg = history.list[i]
            if (msg.localId == id) {
                return msg
            }
        }
        return null
    }

    /**
     * Collects the run of consecutive user messages with audio attaches around the given one, in
     * list order. Each step compares against its neighbour, not the start. With limit 40, times
     * 100, 130 and 170 all chain, but a 50 gap stops the walk.
     */
    fun findAudioSiblings(msg: AttachAudioMsg, timeLimit: Long): List<MsgFromUser> {
        if (history.list.isEmpty()) return ArrayList(0)

        val index = history.indexOfMsg(msg.getMsgId())
        if (index <  0) return ArrayList(0)

        val msg = history.list[index]

        val result = ArrayList<Msg>()

        var prevMsg = msg
        for (i in index - 1 downTo 0) {
            val current = history.list[i]
            if (current !is MsgFromUser || !current.hasAttach(AttachAudioMsg::class.java)) break
            val diff = abs(current.getTime() - prevMsg.getTime())
            if (diff > timeLimit) break
            result.add(current)
            prevMsg = current
        }
        result.reverse()

        result.add(msg)

        prevMsg = msg
        for (i in index + 1 until history.list.size) {
            val current = history.list[i]
            if (current !is MsgFromUser || !current.hasAttach(AttachAudioMsg::class.java)) break
            val diff = abs(current.getTime() - prevMsg.getTime())
            if (diff > timeLimit) break
            result.add(current)
            prevMsg = current
        }
        // The starting message is kept only if it is a MsgFromUser.
        return result.filterIsInstance<MsgFromUser>()
    }

    fun mergeMsgs(msgs: EntityIntMap<Msg>) {
        history.mergeMsgs(msgs)
    }

    fun addProfiles(partsInfo: ProfilesInfo) {
        profilesInfo.merge(partsInfo)
    }

    /**
     * state, scrollLocked, scrollPosition, pendingCount and hasChanges are not copied. Profiles
     * are merged into the existing ones, not replaced. adapterEntries and scrollParams become the
     * same objects as in other.
     */
    fun copyFrom(other: StateHistory) {
        history = other.history.copy()
        dialogValue.cached = other.dialogValue.cached
        dialogValue.expired = other.dialogValue.expired
        profilesInfo.merge(other.profilesInfo)
        adapterEntries = other.adapterEntries
        lastReadMsgId = other.lastReadMsgId
        firstUnreadId = other.firstUnreadId
        scrollParams = other.scrollParams
    }

    fun isInitLoading() = state == State.INIT

    fun isMoreLoading() = state == State.MORE

    fun hasData(): Boolean {
        return dialogValue.isEmpty || dialogValue.expired || history.isExpired()
    }

    fun hasProfiles() = profilesInfo.hasUsers() || profilesInfo.hasGroups()

    /**
     * MIN when nothing older can be loaded or nothing is loaded yet.
     */
    fun getWeightBefore(): Weight {
        return if (!history.hasHistoryBefore || history.list.isEmpty()) Weight.min else Weight(history.list[0])
    }

    fun getWeightAfter(): Weight {
        return if (!history.hasHistoryAfter || history.list.isEmpty()) Weight.max else Weight(history.list[history.list.size - 1])
    }

    /**
     * Returns null when no loaded message is read. Scans from the newest message to find the last
     * read one and loads up to 200 messages before that point.
     */
    fun buildLoadParams(): Cursor? {
        if (!hasData()) return null

        var index = -1
        for (i in history.list.indices.reversed()) {
            val msgId = history.list[i].localId
            if (history.isRead(msgId)) {
                index = i
                break
            }
        }
        if (index < 0) return null

        if (index == history.list.size - 1) {
            // Загружаем историю с последней загруженного сообщения

            return if (history.hasHistoryAfter) {
                Cursor(Weight(history.list[index]), Direction.BEFORE, 200)
            } else {
                Cursor(Weight.max, Direction.BEFORE, 200)
            }
        }
        // Загружаем историю с первого непрочитанного сообщения
        return Cursor(Weight(history.list[index + 1]), Direction.BEFORE, 200)
    }

    fun putMsgs(extra: EntityIntMap<Msg>) {
        history.putMsgs(extra)
    }

    fun updateProfiles(extra: ProfilesInfo) {
        profilesInfo.update(extra)
    }

    fun getProfilesIds(): ProfilesIds? {
        return if (hasProfiles()) profilesInfo.getIds() else null
    }

    fun hasPendingLoads(): Boolean {
        return pendingCount > 0
    }

    /**
     * An empty list counts as -1, so it reports no unread while lastReadMsgId is 0 or more.
     */
    fun hasUnread() = (history.list.lastOrNull()?.getVkId() ?: -1) > lastReadMsgId

    /**
     * pendingCount and hasChanges keep their values.
     */
    fun reset() {
        history.clear()
        dialogValue.reset()
        profilesInfo.clear()

        // The entry list is cleared, not replaced, so a copy that shares it through copyFrom also
        // sees it emptied.
        adapterEntries?.clear()

        scrollLocked = false

        lastReadMsgId = 0

        firstUnreadId = 0

        scrollParams = null

        scrollPosition = -1

        state = State.NONE
    }

}
