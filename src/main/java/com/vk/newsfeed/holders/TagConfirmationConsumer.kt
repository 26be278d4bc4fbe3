/*
 * On any Boolean result, true or false, shows a confirmation through the holder and then removes
 * it from the feed.
 */
package com.vk.newsfeed.holders

import io.reactivex.functions.Consumer

internal class TagConfirmationConsumer(private val holder: TagConfirmationHolder) : Consumer<Boolean> {

    override fun accept(t: Boolean?) {
        val context = holder.parent.context
        holder.showConfirmation(context)
        holder.removeFromFeed()
    }
}
