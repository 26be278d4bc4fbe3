/*
 * Emits the current value to each new subscriber right after registering its listener, then later
 * changes through that listener. asChangeObservable registers the same listener without the
 * initial value, so its subscribers see only changes.
 */
package com.vk.p

import io.reactivex.Observable
import io.reactivex.Observer

abstract class InitialValueObservable<T> : Observable<T>() {
    override fun subscribeActual(observer: Observer<in T>) {
        registerListener(observer)
        observer.onNext(getInitialValue())
    }

    protected abstract fun registerListener(observer: Observer<in T>)
    protected abstract fun getInitialValue(): T

    fun asChangeObservable(): Observable<T> {
        return ListenerObservable()
    }

    private inner class ListenerObservable : Observable<T>() {
        override fun subscribeActual(observer: Observer<in T>) {
            registerListener(observer)
        }
    }
}
