/*
 * Wraps blocks in Singles that run them on each subscription and deliver a thrown exception as
 * onError. Also builds a consumer that passes a throwable and its tag to L.e.
 */
package com.vk.core.util

import com.dalsaza.lite.utils.L
import io.reactivex.Single
import io.reactivex.functions.Consumer

object RxUtil {

    /** A Single of what [block] returns, computed when subscribed. */
    @JvmStatic
    fun <T> singleFrom(block: () -> T): Single<T> = Single.fromCallable { block() }

    @JvmStatic
    fun <T> toSingle(block: () -> T): Single<T> = singleFrom(block)

    /** Logs an error of a stream under [tag]. */
    @JvmStatic
    fun errorLogger(tag: String): Consumer<Throwable> = Consumer { L.e(tag, it) }
}
