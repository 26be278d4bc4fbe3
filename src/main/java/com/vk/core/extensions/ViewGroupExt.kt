/*
 * Click helpers for Java and Kotlin: plain lambda listeners, a listener guarded by a click lock,
 * and a left-margin setter.
 */
package com.vk.core.extensions

import android.view.View
import android.view.ViewGroup

object ViewGroupExt {

    @JvmStatic
    fun onClick(view: View, click: (View) -> Unit) = view.setOnClickListener { click(it) }

    /** A click listener that lets no second click through within 400 ms (the click lock). */
    @JvmStatic
    fun setClickListener(view: View, listener: View.OnClickListener?) {
        val lock = ViewGroupExtViewExtClickLockClosure2.createClickLock()
        // A null listener clears the view's listener. Otherwise createClickLock is asked once per
        // call, and every click on that listener is checked against the same lock.
        view.setOnClickListener(if (listener == null) null else View.OnClickListener {
            if (lock.checkAndMaybeLock()) listener.onClick(it)
        })
    }

    @JvmStatic
    fun setLeftMargin(view: View, margin: Int) {
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        lp.leftMargin = margin
        view.layoutParams = lp
    }
}

fun View.setClickListener(listener: View.OnClickListener?) = ViewGroupExt.setClickListener(this, listener)
