/*
 * RxJava error callback that passes each received Throwable to L.d.
 */
package com.vk.newsfeed.controllers

import com.dalsaza.lite.utils.L

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        L.d(it)
    }
}
