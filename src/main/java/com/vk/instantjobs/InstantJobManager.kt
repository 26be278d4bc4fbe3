/*
 * Keeps a process-wide registry of job managers and wraps each one's implementation. initialize
 * must run once on the main thread: it creates the shared app-state detector and a default
 * instance. After that, createInstance can build further instances, each with its own database
 * file name and thread name prefix. Each instance is kept in a concurrent map under its impl id
 * until release removes it. Instance methods delegate to InstantJobManagerImpl, passing a
 * Throwable from ThrowableUtils as a call-site trace when the caller supplies none.
 */
package com.vk.instantjobs

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.vk.instantjobs.components.appstate.DefaultAppStateDetector
import com.vk.instantjobs.impl.InstantJobManagerImpl
import com.vk.instantjobs.utils.LogCatLogger
import com.vk.instantjobs.utils.NotificationUtils
import com.vk.instantjobs.utils.ThrowableUtils
import java.util.concurrent.ConcurrentHashMap

class InstantJobManager private constructor(
        private val impl: InstantJobManagerImpl
) {

    /**
     * Builds the Throwable that the impl calls receive as a call-site trace; the message, cause
     * and depth go to ThrowableUtils unchanged.
     */
    fun createTrace(com: String? = null, e: Throwable? = null, depth: Int = 1): Throwable {
            return ThrowableUtils.create(com, e, depth)
        }

        /**
         * Removes the instance from the registry before releasing the impl, so getInstance returns
         * null for this id from then on.
         */
        fun release() {
            InstantJobManager.instances.remove(impl.id)
            impl.release()
        }

        fun awaitAll() {
            impl.awaitAll()
        }

        @JvmOverloads
        fun submit(job: InstantJob, e: Throwable? = null) {
            // A caller-supplied throwable takes precedence; otherwise a trace tagged with this
            // method's name is created here.
            impl.submit(job, e ?: createTrace("InstantJobManager#submit"))
        }

        fun <T: InstantJob> registerSerializer(clazz: Class<T>, serializer: InstantJobSerializer<T>) {
            impl.registerSerializer(clazz, serializer)
        }

        fun start(obj: Any?) {
            // Unlike submit, start always builds its own trace; obj is handed to the impl as is.
            impl.start(obj, createTrace("InstantJobManager#start"))
        }

        @JvmOverloads
        fun cancel(reason: String = "unknown", condition: (InstantJob) -> Boolean) {
            // The reason defaults to "unknown" and is passed to the impl together with the
            // predicate over jobs.
            impl.cancel(reason, createTrace("InstantJobManager#cancel"), condition)
        }

        @JvmOverloads
        fun cancelAndAwait(reason: String = "unknown", e: Throwable? = null, condition: (InstantJob) -> Boolean) {
            impl.cancelAndAwait(reason, e ?: createTrace("InstantJobManager#cancelAndAwait"), condition)
        }

    companion object {

        private val logger = LogCatLogger("InstantJobs")

        private val defaultLogLevel = InstantJobLogLevel.VERBOSE

        /**
         * Read only by checkInitState; once set it is never cleared, so initialize can succeed at
         * most once.
         */
        private var initialized = false

        /**
         * One detector is shared by every instance that createInstance builds.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var appStateDetector: DefaultAppStateDetector

        private lateinit var defaultInstance: InstantJobManager

        /**
         * Keyed by impl id; an instance whose id is already present replaces the earlier entry.
         */
        private val instances = ConcurrentHashMap<String, InstantJobManager>()

        fun getLogger(): LogCatLogger = logger

        fun getDefaultLogLevel(): InstantJobLogLevel = defaultLogLevel

        fun getInstance(id: String): InstantJobManager? = instances[id]

        @JvmStatic
        @Synchronized
        fun getDefaultInstance(): InstantJobManager {
            checkInitState(true)
            return defaultInstance
        }

        fun initialize(
                context: Context,
                dbFileName: String = "instantjobs-default.sqlite",
                threadNamePrefix: String = "default",
                logger: InstantJobLogger = getLogger(),
                logLevel: InstantJobLogLevel = getDefaultLogLevel()
        ): Unit = synchronized(this) {
            // A second call fails here, because initialized is already true.
            checkInitState(false)
            checkMainThread()
            // Must be set before createInstance below, which itself calls checkInitState(true) and
            // would otherwise throw inside initialize.
            initialized = true

            appStateDetector = DefaultAppStateDetector(context)

            defaultInstance = createInstance(context, dbFileName, threadNamePrefix, logger, logLevel)

            NotificationUtils.setup(context)
        }

        fun createInstance(
                context: Context,
                dbFileName: String,
                threadNamePrefix: String,
                logger: InstantJobLogger,
                logLevel: InstantJobLogLevel
        ): InstantJobManager = synchronized(this) {
            // Shares the companion lock with initialize and getDefaultInstance, so it cannot run
            // while initialization is halfway done.
            checkInitState(true)
            InstantJobManagerImpl(
                    context,
                    appStateDetector,
                    dbFileName,
                    threadNamePrefix,
                    logger,
                    logLevel
            )
                .let {
                    InstantJobManager(it).also { instance ->
                        instances[it.id] = instance
                    }
                }
        }

        private fun checkInitState(expected: Boolean) {
            // Example: calling getDefaultInstance before initialize gives expected true against
            // false and throws "Expect init state to be 'true'. Current value: false".
            if (initialized != expected)
                throw IllegalStateException("Expect init state to be '$expected'. Current value: $initialized")
        }

        private fun checkMainThread() {
            if (Looper.myLooper() != Looper.getMainLooper())
                throw IllegalStateException("Must be called from main thread only")
        }
    }
}
