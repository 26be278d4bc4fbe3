/*
 * Base of the background jobs the manager runs. onExecute runs on the queue's thread and onFailed
 * follows if it threw; on cancel, isCancelled is set before onCancel is called.
 */
package com.vk.instantjobs

/**
 * A unit of background work run by [InstantJobManager]. Jobs of one queue run one after another,
 * in the order submitted; queues run side by side. A job is persisted (and run again after a
 * restart) when a serializer is registered for its class.
 */
abstract class InstantJob {

    /** Set by the manager when the job is cancelled; a running job may check it and stop early. */
    @Volatile
    var isCancelled: Boolean = false
        /**
         * Only code in this module, the manager, can set it; jobs only read it.
         */
        internal set

    /**
     * The default queue is the class's simple name, so all jobs of one class run in order.
     */
    open fun getQueueName(): String = javaClass.simpleName

    /** Runs on the queue's thread; [env] is the object given to [InstantJobManager.start]. */
    @Throws(Exception::class)
    abstract fun onExecute(env: Any?)

    /** Called when the job is cancelled before or while running. */
    open fun onCancel(env: Any?, reason: String) {}

    /** Called when [onExecute] threw. */
    open fun onFailed(env: Any?, cause: Throwable) {}
}
