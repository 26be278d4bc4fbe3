/*
 * Ignores the emitted Boolean and posts the stored entry under event code 100 on the newsfeed bus.
 */
package com.vk.newsfeed.controllers

import com.vk.dto.newsfeed.entries.NewsEntry

import io.reactivex.functions.Consumer

class EntryRefreshConsumer(private val entry: NewsEntry) : Consumer<Boolean> {
    override fun accept(subscribed: Boolean) {
        NewsfeedController.getEventBus().post(100, entry)
    }
}
