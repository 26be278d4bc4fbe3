/*
 * Holds two process-wide channels in its companion object. One is an Rx bus that delivers each
 * posted code and object to the current subscribers. The other is a registry that calls every
 * listener registered for a type. updateEntry posts to the same shared bus whichever instance it
 * is called on.
 */
package com.vk.newsfeed.controllers

import com.vk.attachpicker.events.NotificationListener
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The feed's shared state: its event bus, on which a changed entry is posted for the lists that show it. */
class NewsfeedController {

    /** Posts the event [code] about [obj] (an entry or one of its attachments) on the feed's bus. */
    fun updateEntry(code: Int, obj: Any) = eventBus.post(code, obj)

    /** Events by code (100: an entry changed) with the object they concern. */
    class EventBus {
        // Subscribers get only the events posted after they subscribe, delivered on the posting
        // thread.
        private val subject = PublishSubject.create<Pair<Int, Any>>()

        fun post(code: Int, obj: Any) = subject.onNext(code to obj)

        fun events(): Observable<Pair<Int, Any>> = subject
    }

    /** The app's notifications by type (106: reload the feed, 116: a comment changed), to the listeners of each type. */
    class Notifications {
        /**
         * Copy-on-write, so notify can iterate while listeners add or remove themselves during a
         * callback. A listener registered twice is called once per registration.
         */
        private val listeners = java.util.concurrent.CopyOnWriteArrayList<Pair<Int, NotificationListener<*>>>()

        fun addListener(type: Int, listener: NotificationListener<*>) {
            listeners.add(type to listener)
        }

        fun removeListener(listener: NotificationListener<*>) {
            // Removes every registration of this listener, matched by identity, across all types.
            listeners.removeAll { it.second === listener }
        }

        @Suppress("UNCHECKED_CAST")
        fun <T> notify(type: Int, extra: Int, info: T) =
            listeners.filter { it.first == type }.forEach { (it.second as NotificationListener<T>).onNotification(type, extra, info) }
    }

    companion object {
        private val eventBus = EventBus()
        private val notifications = Notifications()

        @JvmStatic
        fun getNotifications() = notifications
        private val instance = NewsfeedController()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getEventBus() = eventBus
    }
}
