/*
 * A task ends exactly once: the first of setResult, setResultError or cancel wins the synchronized
 * finish check, runs its hook and then onDone. Later calls do nothing.
 */
package com.vk.im.ui.utils.ui_queue_task

/**
 * One step of a component's work queue: [run] starts it, and the work reports back through
 * [setResult] or [setResultError], which hand on to [onSuccess] or [onError] once, unless the task
 * was cancelled first. A task that is not [isCancelable] runs out even when its queue is cancelled.
 */
abstract class UiQueueTask<R> {

    @Volatile
    var isDone = false
        private set

    /** Told once, when the task has finished (its queue then runs the next one). */
    internal var onDone: (() -> Unit)? = null

    abstract fun run()

    abstract fun onSuccess(data: R)

    abstract fun onError(e: Throwable)

    open fun onCancel() {}

    open fun isRetryable(): Boolean = false

    open fun isCancelable(): Boolean = true

    @Suppress("UNCHECKED_CAST")
    fun setResult(data: R?) {
        // onDone runs in finally, so the queue moves on even if the hook throws; a null result
        // goes through the unchecked cast as null.
        if (finish()) try { onSuccess(data as R) } finally { onDone?.invoke() }
    }

    fun setResultError(e: Throwable) {
        if (finish()) try { onError(e) } finally { onDone?.invoke() }
    }

    fun cancel() {
        if (finish()) try { onCancel() } finally { onDone?.invoke() }
    }

    @Synchronized
    private fun finish(): Boolean {
        // Synchronized, so two threads finishing together cannot both see isDone as false.
        if (isDone) return false
        isDone = true
        return true
    }
}
