package com.vk.newsfeed.controllers

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The feed's shared state: its event bus, on which a changed entry is posted for the lists that show it. */
class NewsfeedController {

    /** Posts the event [code] about [obj] (an entry or one of its attachments) on the feed's bus. */
    fun updateEntry(code: Int, obj: Any) = eventBus.post(code, obj)

    /** Events by code (100: an entry changed) with the object they concern. */
    class EventBus {
        private val subject = PublishSubject.create<Pair<Int, Any>>()

        fun post(code: Int, obj: Any) = subject.onNext(code to obj)

        fun events(): Observable<Pair<Int, Any>> = subject
    }

    companion object {
        private val eventBus = EventBus()
        private val instance = NewsfeedController()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getEventBus() = eventBus
    }
}
