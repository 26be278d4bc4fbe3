/*
 * Observes a TextView's text. Each subscriber first gets an event built from the current text,
 * with start, before and count all zero, then one event per onTextChanged call. The listener is
 * also the subscription's disposable, so disposing it removes the watcher from the view. Change
 * events arriving after disposal are dropped.
 */
package com.vk.p

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class TextViewTextChangeEventObservable(private val view: TextView) : InitialValueObservable<TextViewTextChangeEvent>() {
    override fun registerListener(observer: Observer<in TextViewTextChangeEvent>) {
        val listener = ViewTextListener(view, observer)
        // onSubscribe comes before the watcher is added, so the observer can dispose before any
        // change event reaches it.
        observer.onSubscribe(listener)
        view.addTextChangedListener(listener)
    }

    override fun getInitialValue(): TextViewTextChangeEvent {
        return currentEvent
    }

    protected val currentEvent: TextViewTextChangeEvent
        get() = TextViewTextChangeEvent.create(view, view.text, 0, 0, 0)

    class ViewTextListener(private val view: TextView, private val observer: Observer<in TextViewTextChangeEvent>)
        : MainThreadDisposable(), TextWatcher {

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (!isDisposed) {
                observer.onNext(TextViewTextChangeEvent.create(view, s, start, before, count))
            }
        }

        override fun afterTextChanged(editable: Editable) {
        }

        override fun onDispose() {
            view.removeTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
    }

}
