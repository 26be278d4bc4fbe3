package com.vk.core.concurrent

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** The app's shared schedulers. */
object VkExecutors {
    /** For network and disk work. */
    val ioScheduler: Scheduler = Schedulers.io()
}
