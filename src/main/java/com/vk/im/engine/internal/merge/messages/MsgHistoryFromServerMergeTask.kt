/*
 * Writes a page of server messages for one dialog into local storage and records which weight and
 * vkId ranges of the history are now known. The builder collects the dialog, messages, anchor
 * vkId, optional boundary flags and fill options, and init validates them. merge hands an empty
 * list to EmptyHistoryTransaction. Otherwise, in one storage transaction, it sorts and prepares
 * the messages, flags the edge messages, stores ranges, saves the messages and records that the
 * server history is not empty. Exceptions are logged through the tracker and rethrown.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.Validation
import com.vk.im.engine.internal.merge.MergeTask
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistoryOnServerIsEmpty

/**
 * Requirements for [Msg] list:
 *  1. Contains only persistent msg (no local)
 *
 *  Does:
 *  1. store msgList
 *  2. update Start and End History flags
 *  3. store Weight ranges
 *  4. reset Weight ranges if it need
 */
class MsgHistoryFromServerMergeTask private constructor(builder: MsgHistoryFromServerMergeTask.Builder) : MergeTask<List<Msg>>() {
    internal val dialogId: Int
    internal val anchorMsgVkId: Int
    private val msgList: List<Msg>
    internal val startOfHistory: Boolean?
    internal val endOfHistory: Boolean?
    internal val fillStart: Boolean
    internal val fillEnd: Boolean

    /**
     * Single-message task: the message is both the whole list and the anchor, and its own dialogId
     * is used.
     */
    constructor(msg: Msg) : this(MsgHistoryFromServerMergeTask.Builder()
            .setDialogId(msg.dialogId)
            .setAnchorMsg(msg)) {
    }

    /**
     * Construction throws IllegalArgumentException when Validation rejects the dialog id or anchor
     * vkId, or when any message is local or belongs to another dialog. So a built task holds only
     * persistent messages of dialogId.
     */
    init {
        if (!Validation.isValidDialogId(builder.dialogId)) {
            throw IllegalArgumentException("Illegal dialogId value: " + builder.dialogId)
        }
        if (!Validation.isValidMsgVkId(builder.anchorMsgVkId)) {
            throw IllegalArgumentException("Illegal anchorMsgVkId value: " + builder.anchorMsgVkId)
        }
        if (builder.msgList.any { it.isLocal }) {
            throw IllegalArgumentException("Illegal msgList value (contains local messages): " + builder.msgList)
        }
        if (builder.msgList.any { it.dialogId != builder.dialogId }) {
            throw IllegalArgumentException("Illegal msgList value (contains messages from different dialogs): " + builder.msgList)
        }
        dialogId = builder.dialogId
        anchorMsgVkId = builder.anchorMsgVkId
        msgList = builder.msgList
        startOfHistory = builder.startOfHistory
        endOfHistory = builder.endOfHistory
        fillStart = builder.fillStart
        fillEnd = builder.fillEnd
    }

    override fun execute(env: ImEnvironment): List<Msg> {
        return merge(env)
    }

    override fun merge(env: ImEnvironment): List<Msg> {
        try {
            return if (msgList.isEmpty()) {
                handleEmptyHistory(env)
            } else {
                storeHistory(env)
            }
        } catch (ex: Exception) {
            // The failure is reported wrapped, then the original exception is rethrown unchanged.
            env.config.tracker.logException(RuntimeException("MsgHistoryFromServerMerge failure!", ex))
            throw ex
        }

    }

    private fun handleEmptyHistory(env: ImEnvironment): List<Msg> {
        env.storageManager.execTransaction(EmptyHistoryTransaction(this, env))
        return emptyList()
    }

    private fun storeHistory(env: ImEnvironment): List<Msg> {
        // Sorting first makes first and last below the edge messages used for the flags and
        // ranges.
        val sortedMsgList = msgList.sortedWith(Comparisons.MsgComparator())
        // The block's result is cast back to List<Msg>; the prepared list, not the sorted input,
        // is returned.
        return env.storageManager.execTransaction { it ->
            val endHistoryId = it.historyState.endHistoryId
            // endHistoryId is read inside the same transaction that later passes it to
            // storeEmptyHistory along with false.
            val finalMsgList = MsgPrepareUtils.prepare(env, sortedMsgList, endHistoryId)

            applyBoundaryFlags(env, dialogId, finalMsgList, startOfHistory, endOfHistory, fillStart, fillEnd)

            // Update Weight range
            val startWeight = Weight(finalMsgList.first())
            val endWeight = Weight(finalMsgList.last())
            val startVkId = finalMsgList.first().vkId
            val endVkId = finalMsgList.last().vkId
            // A single message spans no range, so ranges are stored only for two or more messages;
            // the fills below still apply.
            if (finalMsgList.size > 1) {
                updateWeightBounds(env, dialogId, startWeight, endWeight)
                updateWeightRange(env, dialogId, startVkId, endVkId)
            }

            // Reset Weight range if it needs
            if (fillStart) {
                // fillStart marks everything from the lowest weight and vkId 1 up to the first
                // message as covered; e.g. first vkId 40 stores vkIds 1..40.
                updateWeightBounds(env, dialogId, Weight.min, startWeight)
                updateWeightRange(env, dialogId, 1, startVkId)
            }
            // fillEnd does the same upward; e.g. last vkId 90 stores vkIds 90..Int.MAX_VALUE.
            if (fillEnd) {
                updateWeightBounds(env, dialogId, endWeight, Weight.max)
                updateWeightRange(env, dialogId, endVkId, Int.MAX_VALUE)
            }

            // Save msgList to cache
            saveMsgList(env, finalMsgList)

            // History on server is not empty
            storeEmptyHistory(env, dialogId, false, endHistoryId)

            finalMsgList
        } as List<Msg>
    }

    internal fun updateWeightRange(env: ImEnvironment, dialogId: Int, startVkId: Int, endVkId: Int) {
        env.storageManager.msgStorageManager.putVkIdRange(dialogId, startVkId, endVkId)
    }

    internal fun updateWeightBounds(env: ImEnvironment, dialogId: Int, min: Weight, max: Weight) {
        env.storageManager.msgStorageManager.putWeightRange(dialogId, min, max, 0, false, false)
    }

    internal fun storeEmptyHistory(env: ImEnvironment, dialogId: Int, isOutAffectMode: Boolean, endHistoryId: Int) {
        val history = MsgHistoryOnServerIsEmpty(
                dialogId,
                isOutAffectMode,
                endHistoryId
        )
        env.storageManager.msgStorageManager.putHistoryOnServerIsEmpty(history)
    }

    internal fun saveMsgList(env: ImEnvironment, finalMsgList: List<Msg>) {
        env.storageManager.msgStorageManager
                .putMsgs(finalMsgList)
    }

    /**
     * Calculates start and end of history flags for the [Msg]s on the boundaries of [list]
     */
    internal fun applyBoundaryFlags(env: ImEnvironment, dialogId: Int, list: List<Msg>, wantStartOfHistory: Boolean?, wantEndOfHistory: Boolean?, fillStart: Boolean, fillEnd: Boolean) {
        // Both flags default to true and stay true for a side that is not checked.
        var startOfHistory = true
        var endOfHistory = true

        val firstMsg = list.first()
        val lastMsg = list.last()

        // A side is checked against stored history only when the caller gave no explicit flag and
        // did not ask to fill that side, because a fill forces the flag to false anyway.
        val shouldCheckStart = wantStartOfHistory == null && !fillStart
        val shouldCheckEnd = wantEndOfHistory == null && !fillEnd

        if (shouldCheckStart || shouldCheckEnd) {
            if (list.size == 1) {
                // Simple case
                val weight = firstMsg.weight
                if (shouldCheckStart && shouldCheckEnd) {
                    // With one message and both sides unknown, a single bounds check yields both
                    // flags.
                    val spaces = SpaceUtils.checkHistoryBounds(env, dialogId, weight)
                    startOfHistory = spaces.isStartOfHistory
                    endOfHistory = spaces.isEndOfHistory
                } else {
                    if (!shouldCheckStart) {
                        endOfHistory = if (shouldCheckEnd) SpaceUtils.checkEndOfHistory(env, dialogId, weight) else true
                    } else {
                        startOfHistory = SpaceUtils.checkStartOfHistory(env, dialogId, weight)
                    }
                }
            } else {
                // Only the first and the last msg are checked
                if (shouldCheckStart) {
                    // For longer lists only the edges matter: start is checked at the first
                    // message's weight, end at the last one's.
                    startOfHistory = SpaceUtils.checkStartOfHistory(env, dialogId, firstMsg.weight)
                }
                if (shouldCheckEnd) {
                    endOfHistory = SpaceUtils.checkEndOfHistory(env, dialogId, lastMsg.weight)
                }
            }
        }

        // Override endOfHistory and startOfHistory flags, if they're passed
        val startFlagFinal = wantStartOfHistory ?: if (fillStart) false else startOfHistory
        // Priority is the explicit flag, then fill (which gives false), then the computed value.
        // Example: wantStart null with fillStart true gives false; wantEnd true gives true
        // whatever the check said. With one message, both flags land on the same object.
        firstMsg.isStartOfHistory = startFlagFinal

        val endFlagFinal = wantEndOfHistory ?: if (fillEnd) false else endOfHistory
        lastMsg.isEndOfHistory = endFlagFinal
    }

    /**
     * Collects the task's arguments; the fields are readable but change only through the setters,
     * and build runs the validation in init.
     */
    class Builder {
        var dialogId: Int = 0
            private set
        var anchorMsgVkId: Int = -1
            private set
        var msgList: List<Msg> = ArrayList<Msg>(0)
            private set
        var startOfHistory: Boolean? = null
            private set
        var endOfHistory: Boolean? = null
            private set
        var fillStart: Boolean = false
            private set
        var fillEnd: Boolean = false
            private set

        fun setDialogId(dialogId: Int): Builder {
            this.dialogId = dialogId
            return this
        }

        /**
         * Uses [msg] as the only msg of the list and as the anchor
         */
        fun setAnchorMsg(msg: Msg): Builder {
            this.msgList = listOf(msg)
            this.anchorMsgVkId = msg.vkId
            return this
        }

        fun setEndOfHistory(endOfHistory: Boolean?): Builder {
            this.endOfHistory = endOfHistory
            return this
        }

        /**
         * The anchor vkId is taken as given; nothing here checks that it belongs to a message in
         * the list.
         */
        fun setMsgListWithAnchor(msgList: List<Msg>, anchorMsgVkId: Int): Builder {
            this.msgList = msgList
            this.anchorMsgVkId = anchorMsgVkId
            return this
        }

        fun setFillStart(fillStart: Boolean): Builder {
            this.fillStart = fillStart
            return this
        }

        fun setFillEnd(fillEnd: Boolean): Builder {
            this.fillEnd = fillEnd
            return this
        }

        fun build(): MsgHistoryFromServerMergeTask {
            return MsgHistoryFromServerMergeTask(this)
        }
    }
}
