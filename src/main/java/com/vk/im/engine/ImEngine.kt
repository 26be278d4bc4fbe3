/*
 * Owns one worker thread for commands, plus the long poll and the sync state built on it. The
 * submit methods wrap submitSingle, which runs the command's execute against the environment on
 * that thread; they differ only in where results land and who subscribes. The form returning T
 * directly runs on the caller's thread instead. Sync state changes come from the poll's connection
 * callbacks and from stopLongPoll, and each real change goes out as an OnSyncStateUpdateEvent on
 * the environment's stream, which observeEvents exposes.
 */
package com.vk.im.engine

import android.util.Log
import com.vk.core.network.TimeProvider
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnSyncStateUpdateEvent
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollManager
import com.vk.im.engine.internal.longpoll.LongPollManagerEventListener
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.SyncState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * The messenger's engine: runs commands against its [environment] on its own thread (or at once, for the
 * blocking forms), follows the server through its long poll, and hands out the events that they emit.
 */
class ImEngine(val environment: ImEnvironment) {

    /**
     * One daemon thread, so commands run one at a time in submission order and the thread never
     * keeps the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "im-engine").apply { isDaemon = true } }
    /** Over a plain Executor (not the service), so that disposing a running command does not interrupt it: it runs out. */
    private val scheduler = Schedulers.from { executor.execute(it) }

    val currentMember: Member get() = environment.member

    /** The same as [getConfig], as a property. */
    @get:JvmName("config")
    val config: ImConfig get() = environment.config

    /**
     * Written from the long poll's callback and from stopLongPoll, and read from any thread;
     * volatile makes each write visible to readers.
     */
    @Volatile
    var syncState: SyncState = SyncState.DISCONNECTED
        private set

    private val longPollManager = LongPollManager(environment, object : LongPollManagerEventListener {
        // Goes through setSyncState, so a repeated connected or disconnected report sends no
        // event.
        override fun onConnectionChanged(connected: Boolean) = setSyncState(if (connected) SyncState.CONNECTED else SyncState.DISCONNECTED)

        override fun onChanges(changes: LongPollChanges) = Unit
    })

    /** Starts following the server (once; a second call while started is ignored). */
    @Synchronized
    fun startLongPoll() {
        // @Synchronized makes the check and the start one step, so two callers cannot both start
        // the poll.
        if (!longPollManager.isStarted) longPollManager.start(LONG_POLL_MODE)
    }

    /** Stops following the server; the long poll's listener is detached first, so the state is set here. */
    @Synchronized
    fun stopLongPoll() {
        if (longPollManager.isStarted) longPollManager.stop()
        // Runs even if the poll was never started; setSyncState emits only when the state was not
        // already DISCONNECTED.
        setSyncState(SyncState.DISCONNECTED)
    }

    private fun setSyncState(state: SyncState) {
        // Only a real change is stored and emitted: CONNECTED to CONNECTED does nothing.
        if (syncState != state) {
            syncState = state
            environment.emitEvent(this, OnSyncStateUpdateEvent(state))
        }
    }

    fun getTimeProvider(): TimeProvider = TimeProvider

    /**
     * Same object as the config property; both read environment.config on each call.
     */
    fun getConfig(): ImConfig = environment.config

    /** The signed-in account. */
    fun account(): Account = Account(currentMember.id.toLong())

    class Account(private val id: Long) {
        fun id(): Long = id
    }

    /**
     * A member id of 0 counts as signed out, which also makes isEnabled false.
     */
    fun hasCredentials(): Boolean = environment.member.id != 0

    /** The engine is made with its environment, so it is ready at once. */
    fun isInitialized(): Boolean = true

    /** The messenger works for a signed-in user only. */
    fun isEnabled(): Boolean = hasCredentials()

    /**
     * The environment's stream; a subscriber gets only events emitted after it subscribes.
     */
    fun observeEvents(): Observable<Event> = environment.observeEvents()

    /** Runs [cmd] on the engine's thread when subscribed. */
    fun <T> submitSingle(caller: Any?, cmd: ImEngineCmd<T>): Single<T> =
        Single.fromCallable { cmd.execute(environment) }.subscribeOn(scheduler)

    /**
     * Same as submitSingle with no caller; the result arrives on the engine thread.
     */
    fun <T> submitWithCancel(cmd: ImEngineCmd<T>): Single<T> = submitSingle(null, cmd)

    /** As [submitSingle], the result on the main thread, where a screen shows it. */
    fun <T> submitCommand(caller: Any?, cmd: ImEngineCmd<T>): Single<T> = submitSingle(caller, cmd).observeOn(AndroidSchedulers.mainThread())

    /** As [submitSingle], the result on the main thread; disposing the subscription drops it (the command, once started, runs out). */
    fun <T> submitWithCancelOnDispose(cmd: ImEngineCmd<T>): Single<T> = submitSingle(null, cmd).observeOn(AndroidSchedulers.mainThread())

    /** Runs [cmd] on the engine's thread and hands its result or failure to the callbacks on the main thread. */
    fun <T> submitBlocking(caller: Any?, cmd: ImEngineCmd<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
        submitSingle(caller, cmd).observeOn(AndroidSchedulers.mainThread()).subscribe({ onSuccess(it) }, { onError(it) })

    /** Runs [cmd] on the engine's thread; a failure is logged. */
    fun <T> submit(cmd: ImEngineCmd<T>): Disposable =
        submitSingle(null, cmd).subscribe({ }, { Log.e(TAG, "$cmd failed", it) })

    /** Runs [cmd] at once on the calling thread. */
    fun <T> submitBlocking(caller: Any?, cmd: ImEngineCmd<T>): T = environment.submitSync(caller, cmd)

    companion object {
        private const val TAG = "ImEngine"
        /** The long poll's mode: attachments and extended events. */
        private const val LONG_POLL_MODE = "2"
    }
}
