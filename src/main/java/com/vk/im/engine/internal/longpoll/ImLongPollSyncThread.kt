package com.vk.im.engine.internal.longpoll

import android.util.Log
import android.util.SparseArray
import com.vk.api.internal.HttpUrlCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.events.OnMsgAddEvent
import com.vk.im.engine.internal.api_commands.c.MessagesGetLongPollServerApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetLongPollHistoryApiCmd
import com.vk.im.engine.internal.longpoll.a.DialogChangeLpTask
import com.vk.im.engine.internal.longpoll.a.DialogLeaveLpTask
import com.vk.im.engine.internal.longpoll.a.MsgAddLpTask
import com.vk.im.engine.internal.longpoll.a.MsgDeleteLpTask
import com.vk.im.engine.internal.longpoll.a.MsgEditLpTask
import com.vk.im.engine.internal.longpoll.a.MsgRestoreLpTask
import com.vk.im.engine.internal.longpoll.a.MsgRestoreTillLpTask
import com.vk.im.engine.internal.longpoll.a.UserOnlineChangeLpTask
import com.vk.im.engine.models.events.UserOnlineChangeLpEvent
import com.vk.im.engine.models.typing.ComposingType
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet
import org.json.JSONArray
import org.json.JSONObject
import java.io.InterruptedIOException

/**
 * The long poll's thread: asks the server where to poll, then polls; whenever updates come it fetches the
 * history of updates since the pts that the cache holds, turns each into a [LongPollTask], fetches what they
 * lack, merges them into the cache in one transaction, and tells the listener and the engine's observers.
 * A failure drops the connection and starts again after a pause; an interrupt ends the thread.
 */
class ImLongPollSyncThread(private val env: ImEnvironment, private val timelineHistoryParameter: String) : Thread("im-long-poll") {

    init {
        isDaemon = true
    }

    @Volatile
    private var listener: LongPollManagerEventListener? = null

    @Volatile
    private var connected = false

    fun setEventListener(listener: LongPollManagerEventListener?) {
        this.listener = listener
    }

    fun isConnected(): Boolean = connected

    private fun setConnected(value: Boolean) {
        if (connected != value) {
            connected = value
            listener?.onConnectionChanged(value)
        }
    }

    override fun run() {
        while (!isInterrupted) {
            try {
                val init = env.apiManager.execute(MessagesGetLongPollServerApiCmd(true))
                val stored = env.storageManager.historyState.endHistoryId.toLong()
                // The cache's pts catches up what came while it did not follow; a fresh (empty) cache starts from now.
                var pts = if (stored < init.lpHistoryPts && (stored > 0 || env.storageManager.dialogs.getAll(1).isNotEmpty())) sync(stored) else init.lpHistoryPts
                if (stored <= 0) env.storageManager.historyState.endHistoryId = pts.toInt()
                var ts = init.lpLiveTs
                setConnected(true)
                while (!isInterrupted) {
                    val url = "http://${init.lpLiveServer}?act=a_check&key=${init.lpLiveKey}&ts=$ts&wait=$WAIT_SECONDS&mode=$timelineHistoryParameter"
                    val answer = env.apiManager.execute(HttpUrlCall(url, (WAIT_SECONDS + 5) * 1000L), JSON_PARSER)
                    if (answer.has("failed")) break
                    ts = answer.getLong("ts")
                    composing(answer.getJSONArray("updates"))
                    if (answer.getJSONArray("updates").length() > 0) pts = sync(pts)
                }
            } catch (e: InterruptedException) {
                break
            } catch (e: InterruptedIOException) {
                break
            } catch (e: Exception) {
                if (isInterrupted) break
                Log.w(TAG, "long poll failed", e)
                setConnected(false)
                try {
                    sleep(RETRY_MS)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }
        setConnected(false)
    }

    /** Hands the typing updates (63 text, 64 voice: peer, the users) to the composing manager. */
    private fun composing(updates: JSONArray) {
        for (i in 0 until updates.length()) {
            val u = updates.getJSONArray(i)
            if (u.getInt(0) != 63 && u.getInt(0) != 64) continue
            val users = IntArraySet()
            (0 until u.getJSONArray(2).length()).forEach { users.add(u.getJSONArray(2).getInt(it)) }
            val byPeer = SparseArray<IntSet>().apply { put(u.getInt(1), users) }
            env.composingManager.startComposingFor(byPeer, if (u.getInt(0) == 63) ComposingType.TEXT else ComposingType.AUDIO)
        }
    }

    /** Applies the updates after [pts]; gives the pts after them. */
    private fun sync(pts: Long): Long {
        val history = env.apiManager.execute(MessagesGetLongPollHistoryApiCmd(pts))
        val info = LongPollEntityInfo()
        history.msgs.forEach { info.messages.put(it.vkId, it) }
        val tasks = createTasks(history.updates)
        val missed = LongPollEntityMissed()
        tasks.forEach { it.collectMissed(info, missed) }
        MissedLoader(env, true).load(missed, info)
        env.storageManager.execTransaction { sm ->
            tasks.forEach { it.mergeUpdate(info) }
            sm.historyState.endHistoryId = history.newPts.toInt()
        }
        val changes = LongPollChanges()
        tasks.forEach { it.collectChanges(changes) }
        for (i in 0 until changes.newMsgs.size()) {
            env.emitEvent(this, OnMsgAddEvent(this, changes.newMsgs.keyAt(i), changes.newMsgs.valueAt(i)))
        }
        if (changes.msgsChanged) env.emitEvent(this, OnCacheInvalidateEvent(this, OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE))
        changes.changedDialogs.toList().forEach { dialogId ->
            env.emitEvent(this, OnDialogUpdateEvent(this, dialogId, EntityIntMap<Dialog>(1).also { m -> env.storageManager.dialogs.get(dialogId)?.let { m.put(dialogId, it) } }))
        }
        listener?.onChanges(changes)
        return history.newPts
    }

    /** The tasks of the updates, in their order; updates that the engine does not follow give none. */
    private fun createTasks(updates: JSONArray): List<LongPollTask> = (0 until updates.length()).mapNotNull { i ->
        val u = updates.getJSONArray(i)
        when (u.getInt(0)) {
            4 -> MsgAddLpTask(env, u.getInt(3), u.getInt(1))
            3 -> MsgRestoreLpTask(env, u.getInt(3), u.getInt(1))
            5 -> MsgEditLpTask(env, u.getInt(3), u.getInt(1))
            // Flags set on a message: 128 marks it deleted; the engine follows no other flag.
            2 -> if (u.getInt(2) and 128 != 0) MsgDeleteLpTask(env, u.getInt(3), u.getInt(1), u.getInt(1)) else null
            13 -> MsgDeleteLpTask(env, u.getInt(1), 1, u.getInt(2))
            14 -> MsgRestoreTillLpTask(env, u.getInt(1), u.getInt(2))
            6, 7 -> DialogChangeLpTask(env, u.getInt(1))
            52 -> if (u.getInt(1) == 7 && u.getInt(3) == env.member.id) DialogLeaveLpTask(env, u.getInt(2)) else DialogChangeLpTask(env, u.getInt(2))
            8, 9 -> UserOnlineChangeLpTask(env, UserOnlineChangeLpEvent(-u.getInt(1), u.getInt(0) == 8, u.optLong(3) * 1000))
            else -> null
        }
    }

    companion object {
        private const val TAG = "ImLongPoll"
        private const val WAIT_SECONDS = 3
        private const val RETRY_MS = 1000L
        private val JSON_PARSER = VKApiResponseParser<JSONObject> { JSONObject(it) }
    }
}
