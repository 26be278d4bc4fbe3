/*
 * Keeps a first-in first-out queue of waiting tasks and at most one running task. Each started
 * task gets an onDone hook that clears it and starts the next.
 */
package com.vk.im.ui.utils.ui_queue_task

import java.util.ArrayDeque

/**
 * Runs a component's tasks one at a time, in the order submitted: the next starts when the current one
 * has finished. [cancelAll] drops the cancelable ones; after [release] nothing runs.
 */
class UiQueueTaskExecutor {

    private val pending = ArrayDeque<UiQueueTask<*>>()
    private var current: UiQueueTask<*>? = null
    private var released = false

    fun submit(caller: Any?, task: UiQueueTask<*>) {
        if (released) return
        pending.add(task)
        runNext()
    }

    private fun runNext() {
        if (current != null) return
        val task = pending.poll() ?: return
        current = task
        // The identity check keeps a late callback from a task that is no longer current from
        // starting another.
        task.onDone = {
            if (current === task) {
                current = null
                runNext()
            }
        }
        // A task that finishes inside run starts the next one from within this call.
        task.run()
    }

    fun cancelAll() {
        // Filtering copies the queue, so removing from it does not disturb the loop. These tasks
        // never started, so their onDone is unset and cancelling them starts nothing.
        pending.filter { it.isCancelable() }.forEach {
            pending.remove(it)
            it.cancel()
        }
        current?.takeIf { it.isCancelable() }?.cancel()
    }

    fun release() {
        released = true
        val tasks = getPendingTasks()
        // The queue is cleared before cancelling, so the current task's onDone finds nothing to
        // start. Here tasks are cancelled whether cancelable or not.
        pending.clear()
        tasks.forEach { it.cancel() }
    }

    fun getPendingTasks(): List<UiQueueTask<*>> = listOfNotNull(current) + pending
}
