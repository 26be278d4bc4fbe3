/*
 * An RxJava Consumer singleton whose accept only hands each Throwable to L.d.
 */
package com.vk.newsfeed.presenters

import com.dalsaza.lite.utils.L
import io.reactivex.functions.Consumer

internal object NewsfeedErrorLogConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        L.d(throwable)
    }
}
