/*
 * The bus is a single serialized PublishSubject, so posts from any thread are delivered one at a
 * time. A subscriber gets only the events posted after it subscribes.
 */
package com.vk.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The app's event bus: an event posted reaches each subscriber of [events] at that time. */
class RxBus private constructor() {

    private val subject = PublishSubject.create<Any>().toSerialized()

    val events: Observable<Any> get() = subject

    fun post(event: Any) = subject.onNext(event)

    companion object {
        @JvmStatic
        val instance = RxBus()
    }
}
