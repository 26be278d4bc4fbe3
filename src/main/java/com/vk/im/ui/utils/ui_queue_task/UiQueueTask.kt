package com.vk.im.ui.utils.ui_queue_task

/**
 * One step of a component's work queue: [run] starts it, and the work reports back through
 * [setResult] or [setResultError], which hand on to [onSuccess] or [onError] once, unless the task
 * was cancelled first.
 */
abstract class UiQueueTask<R> {

    @Volatile
    var isDone = false
        private set

    abstract fun run()

    abstract fun onSuccess(data: R)

    abstract fun onError(e: Throwable)

    open fun onCancel() {}

    open fun isRetryable(): Boolean = false

    @Suppress("UNCHECKED_CAST")
    fun setResult(data: R?) {
        if (finish()) onSuccess(data as R)
    }

    fun setResultError(e: Throwable) {
        if (finish()) onError(e)
    }

    fun cancel() {
        if (finish()) onCancel()
    }

    @Synchronized
    private fun finish(): Boolean {
        if (isDone) return false
        isDone = true
        return true
    }
}
