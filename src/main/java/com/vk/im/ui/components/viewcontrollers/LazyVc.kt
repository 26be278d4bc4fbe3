/*
 * Defers building a screen part until inflate, which inflates at most once and calls onInflate
 * right after. inflatedView may be called only after inflate, because before that the stored view
 * is null and !! throws.
 */
package com.vk.im.ui.components.viewcontrollers

import android.view.View
import android.view.ViewStub

/**
 * A part of a screen made only when first needed: [layoutId] names a ViewStub in [rootView], which
 * [inflate] replaces with its layout once (then [onInflate] binds it).
 */
abstract class LazyVc(private val layoutId: Int, private val rootView: View) {

    private var view: View? = null

    fun isInflated(): Boolean = view != null

    fun inflate() {
        if (view == null) {
            // layoutId must name a ViewStub inside rootView, or the cast fails.
            val v = (rootView.findViewById<View>(layoutId) as ViewStub).inflate()
            view = v
            onInflate(v)
        }
    }

    fun inflatedView(): View = view!!

    open fun onInflate(view: View) {}
}
