/*
 * Holds one view at a time and a set of Rx subscriptions. Subclasses build the view in
 * onCreateView and tear it down in onDestroyView, which runs only while a view exists. The view
 * can be made and dropped many times, but destroy is final: it drops the view, disposes every
 * subscription and then calls onDestroy.
 */
package com.vk.im.ui.components

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the messenger's screen parts: a view made on [createView] (or [attach]) and dropped on
 * [destroyView] (or [detach]), host lifecycle calls handed on, and subscriptions tied to its life
 * (disposed on [destroy]).
 */
abstract class Component {

    /**
     * Once destroy has run, CompositeDisposable disposes anything added to it at once.
     */
    private val disposables = CompositeDisposable()
    private var view: View? = null

    /** The view while it is made (null before [createView] and after [destroyView]). */
    fun viewOrNull(): View? = view

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    open fun createView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        // Subclasses must override onCreateView; the default returns null, which throws here.
        val v = onCreateView(inflater, parent, viewStub, savedInstanceState)!!
        view = v
        return v
    }

    open fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View? = null

    /** Makes the view for [parent] (not added to it). */
    fun createView(parent: ViewGroup, savedInstanceState: Bundle?): View = attach(parent, savedInstanceState)

    /** Makes the view inside [parent] (not added to it). */
    fun attach(parent: ViewGroup, savedInstanceState: Bundle?): View =
        createView(LayoutInflater.from(parent.context), parent, null, savedInstanceState)

    fun detach() = destroyView()

    fun isAttached(): Boolean = view != null

    fun destroyView() {
        // The guard makes onDestroyView run once per view, and not at all before a view is made.
        if (view != null) {
            onDestroyView()
            view = null
        }
    }

    open fun onDestroyView() {}

    /** The component drops what it holds and starts over. */
    open fun onReset() {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onConfigurationChanged(newConfig: Configuration) {}

    fun destroy() {
        // The view goes first, so onDestroyView runs while the subscriptions are still live.
        destroyView()
        disposables.dispose()
        onDestroy()
    }

    open fun onDestroy() {}
}
