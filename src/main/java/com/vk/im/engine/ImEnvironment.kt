/*
 * Builds and holds the engine's shared services for commands and jobs: one StorageManager, a job
 * manager started during construction, a composing manager made lazily, and a serialized event
 * stream. Several members are aliases that return the same object or call the same method, so any
 * of their names may be used. The API manager is not owned here: each read fetches it from
 * ApiConfig and fails if the app has not set it.
 */
package com.vk.im.engine

import android.content.Context
import com.vk.api.base.ApiConfig
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.events.Event
import com.vk.im.engine.internal.LocalIdGenerator
import com.vk.im.engine.internal.g.ComposingManager
import com.vk.api.internal.ApiManager
import com.vk.im.engine.internal.jobs.ImJobManager
import com.vk.im.engine.internal.jobs.ImJobsHelper
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.delegates.messages.MsgStorageManager
import com.vk.im.engine.models.Member
import com.vk.im.engine.reporters.ImReporters
import com.vk.instantjobs.InstantJobManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * What the engine's commands and tasks work in: the config, the cache, the API, the background jobs, the
 * account, local ids, and the event stream. Its members go by the names that their callers use.
 */
class ImEnvironment(val context: Context, val config: ImConfig) {

    /**
     * Built once, eagerly, from config.dbFile; storage, msgStorage and storageManager() all hand
     * out this one instance.
     */
    val storageManager: StorageManager = StorageManager(config.dbFile)
    val storage: StorageManager get() = storageManager
    val msgStorage: MsgStorageManager get() = storageManager.messages
    fun storageManager(): StorageManager = storageManager

    val member: Member get() = config.member
    val currentMember: Member get() = config.member

    /**
     * Read from the storage manager on each access.
     */
    val localIdGenerator: LocalIdGenerator get() = storageManager.localIdGenerator

    /** The app's API manager (set up by the Application), read when first needed. */
    val apiManager: ApiManager
        get() = ApiConfig.apiManager ?: throw IllegalStateException("The API manager is not set up")

    /**
     * Throws the same IllegalStateException as the property while ApiConfig has no manager.
     */
    fun apiManager(): ApiManager = apiManager

    /** The engine's jobs, on an InstantJobManager of their own that hands them this environment. */
    val jobManager: ImJobManager = ImJobManager(InstantJobManager.createInstance(context, "im-instantjobs.sqlite", "im",
        InstantJobManager.getLogger(), InstantJobManager.getDefaultLogLevel()).also {
        ImJobsHelper.registerJobs(it)
        // start receives this mid-construction, before composingManager, reporters, events and
        // networkRequested below are initialized. The jobs are registered first, so they are known
        // when the manager starts.
        it.start(this)
    })

    /** Who is composing where, as the long poll tells. */
    val composingManager: ComposingManager by lazy { ComposingManager(this) }

    /** What the engine tells the app's tracker. */
    val reporters = ImReporters()

    /**
     * Serialized so onNext may come from several threads at once; a PublishSubject keeps nothing,
     * so events sent before a subscription are lost to it.
     */
    private val events = PublishSubject.create<Event>().toSerialized()

    /**
     * Written and read from different threads; volatile makes each write visible.
     */
    @Volatile
    private var networkRequested = false

    fun observeEvents(): Observable<Event> = events

    /** Hands [event] to every observer; [owner] is who emits it. */
    fun emitEvent(owner: Any?, event: Event) = events.onNext(event)

    /**
     * Alias of emitEvent; owner plays no part in delivery in any of the three.
     */
    fun sendEvent(owner: Any?, event: Event) = emitEvent(owner, event)

    fun publishEvent(owner: Any?, event: Event) = emitEvent(owner, event)

    /** Runs [cmd] at once on this thread, as part of the work of [caller]. */
    fun <T> submitSync(caller: Any?, cmd: ImEngineCmd<T>): T = cmd.execute(this)

    /**
     * Runs on the caller's thread, not the engine's, nested inside whatever is running there.
     */
    fun <T> submitCommandDirect(caller: Any?, cmd: ImEngineCmd<T>): T = submitSync(caller, cmd)

    fun currentTime(): Long = System.currentTimeMillis()

    fun setNetworkRequested(requested: Boolean) {
        networkRequested = requested
    }

    fun isNetworkRequested(): Boolean = networkRequested
}
