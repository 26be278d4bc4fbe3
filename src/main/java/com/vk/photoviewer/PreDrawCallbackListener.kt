/*
 * A one-shot pre-draw hook that runs a block just before the view's next frame.
 */
package com.vk.photoviewer

import android.view.View
import android.view.ViewTreeObserver

/** Runs [block] once, before the view's next draw, then removes itself. */
internal class PreDrawCallbackListener(private val view: View, private val block: () -> Unit) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Removed before the block runs, so a redraw the block causes cannot run it again.
        view.viewTreeObserver.removeOnPreDrawListener(this)
        block()
        return true
    }
}
