/*
 * Subscribes Rx sources so their outcome completes a UiQueueTask: success sets the result, null
 * for Completable, and errors go to setResultError; the returned Disposable ends the subscription.
 */
@file:JvmName("RxExtForUiQueue")

package com.vk.im.ui.utils.ui_queue_task

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

fun Completable.subscribeCompletableToTask(task: UiQueueTask<*>): Disposable {
    return subscribe(
            { task.setResult(null) },
            { task.setResultError(it) }
    )
}

fun <R> Single<R>.subscribeSingleToTask(task: UiQueueTask<*>): Disposable {
    return subscribe(
            { (task as UiQueueTask<R>).setResult(it) },
            { task.setResultError(it) }
    )
}
