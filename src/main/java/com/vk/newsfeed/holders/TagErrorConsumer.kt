/*
 * Shows API errors through ApiUtils using the holder's parent context. Any throwable other than
 * VKApiExecutionException is ignored.
 */
package com.vk.newsfeed.holders

import com.vk.api.base.ApiUtils
import com.vk.api.sdk.exceptions.VKApiExecutionException
import io.reactivex.functions.Consumer

internal class TagErrorConsumer(private val holder: TagConfirmationHolder) : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        if (t is VKApiExecutionException) {
            ApiUtils.showError(holder.parent.context, t)
        }
    }
}
