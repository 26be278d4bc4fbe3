/*
 * Rx helpers: one adds a disposable to a CompositeDisposable and returns it for chaining, one
 * tests whether a disposable is still live, and one shows a progress dialog for the life of a
 * subscription. The dialog operators only wrap the stream. The dialog opens when something
 * subscribes and closes when the stream ends.
 */
package com.vk.core.extensions

import android.app.Activity
import android.app.ProgressDialog
import com.dalsaza.lite.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object RxExt2 {

    @JvmStatic
    fun addTo(d: Disposable, disposables: CompositeDisposable): Disposable {
        disposables.add(d)
        return d
    }

    @JvmStatic
    fun a(d: Disposable, disposables: CompositeDisposable): Disposable = addTo(d, disposables)

    /** True while the disposable exists and is not disposed. */
    @JvmStatic
    fun isActive(d: Disposable?) = d != null && !d.isDisposed

    /** Shows a progress dialog over [activity] while the request runs. */
    @JvmStatic
    fun <T> withProgressDialog(request: Observable<T>, activity: Activity?): Observable<T> {
        // Without an activity the stream is returned untouched and no dialog ever appears.
        if (activity == null) return request
        var dialog: ProgressDialog? = null
        return request
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    @Suppress("DEPRECATION")
                    dialog = ProgressDialog(activity).apply {
                        setMessage(activity.getString(R.string.core_loading))
                        // The user can't dismiss the dialog with back or a tap outside it, so only
                        // the end of the stream closes it.
                        setCancelable(false)
                        show()
                    }
                }
                .doFinally { dialog?.dismiss() }
    }
}

object RxExtensions {

    @JvmStatic
    fun addTo(d: Disposable, disposables: CompositeDisposable): Disposable = RxExt2.addTo(d, disposables)

    @JvmStatic
    fun dispose(d: Disposable?) {
        d?.dispose()
    }
}

fun Disposable.addTo(disposables: CompositeDisposable): Disposable = RxExt2.addTo(this, disposables)

fun Disposable?.isActive() = RxExt2.isActive(this)
