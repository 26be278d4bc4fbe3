/*
 * Passes every error it receives to L.d, acting as an RxJava error consumer.
 */
package com.vk.newsfeed.holders

import com.dalsaza.lite.utils.L
import io.reactivex.functions.Consumer

internal object AdErrorLogger : Consumer<Throwable> {

    override fun accept(throwable: Throwable?) {
        L.d(throwable)
    }
}
