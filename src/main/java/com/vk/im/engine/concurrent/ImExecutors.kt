/*
 * Hands out the RxJava schedulers the messenger uses: scheduler and getMainScheduler both return
 * the Android main-thread scheduler, and getIoScheduler returns the shared io one.
 */
package com.vk.im.engine.concurrent

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Where the messenger's screens take results ([scheduler], the main thread) and do blocking work (io). */
object ImExecutors {
    val scheduler: Scheduler get() = AndroidSchedulers.mainThread()

    fun getMainScheduler(): Scheduler = AndroidSchedulers.mainThread()

    fun getIoScheduler(): Scheduler = Schedulers.io()
}
