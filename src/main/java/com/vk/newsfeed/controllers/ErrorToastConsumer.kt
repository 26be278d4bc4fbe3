/*
 * RxJava error callback that ignores the Throwable's details and always shows the same toast.
 */
package com.vk.newsfeed.controllers

import com.vk.core.util.ToastUtils

import io.reactivex.functions.Consumer

object ErrorToastConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        ToastUtils.showToast(2131822442)
    }
}
