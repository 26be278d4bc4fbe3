/*
 * Extensions that register a Disposable with a Component or a CompositeDisposable so it is
 * disposed together with that owner. The plus operators return nothing. addTo and disposeOnDestroy
 * return the same disposable, so calls can be chained.
 */
package com.vk.im.ui.components

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

operator fun Disposable.plus(component: Component) {
    component.addDisposable(this)
}

/** Ties the subscription to the component's lifetime. */
fun Disposable.bindTo(component: Component) = component.addDisposable(this)

operator fun Disposable.plus(cd: CompositeDisposable) {
    cd.add(this)
}

fun Disposable.addTo(cd: CompositeDisposable): Disposable = apply { cd.add(this) }

/** Disposed with [component]. */
fun Disposable.disposeOnDestroy(component: Component): Disposable = apply { component.addDisposable(this) }
