/*
 * View helpers: layout and visibility checks, a lambda click listener, margin and relative
 * end-padding setters, and showing a view that may be mid-fade.
 */
package com.vk.core.extensions

import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup

/** True once the view has been through a layout since it was last attached. */
val View.laidOut: Boolean
    get() = ViewCompat.isLaidOut(this)

fun View.isGone() = visibility == View.GONE

fun View.onClick(click: (View) -> Unit) = setOnClickListener { click(it) }

fun View.setMarginTop(margin: Int) {
    // Views whose layout params carry no margins are left unchanged. Assigning layoutParams back
    // makes the view request a new layout.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.topMargin = margin
    layoutParams = lp
}

fun View.setMarginBottom(margin: Int) {
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.bottomMargin = margin
    layoutParams = lp
}

fun View.setPaddingEnd(padding: Int) {
    ViewCompat.setPaddingRelative(this, ViewCompat.getPaddingStart(this), paddingTop, padding, paddingBottom)
}

/** Stops a running fade and shows the view at full opacity. */
fun View.showView() {
    animate().cancel()
    alpha = 1f
    visibility = View.VISIBLE
}
