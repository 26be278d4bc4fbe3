/*
 * Keeps the visibility asked for last in one flag and moves the view toward it, either by an alpha
 * animation or at once. Every entry point first drops a delayed change, and the direct ones also
 * cancel a running fade, so the last call wins.
 */
package com.vk.im.ui.utils.animators

import android.animation.TimeInterpolator
import android.view.View

/** Shows and hides a view by fading it ([show]) or at once ([setVisible]); a hidden view is GONE. */
class ViewAlphaAnimatorHelper(private val view: View, private val interpolator: TimeInterpolator, private val duration: Long) {

    /**
     * The state asked for last, which a running fade may not have reached on screen yet.
     */
    private var visible = view.visibility == View.VISIBLE
    private var pending: Runnable? = null

    fun isVisible(): Boolean = visible

    fun show(visible: Boolean) {
        cancelPending()
        if (this.visible == visible) return
        this.visible = visible
        view.animate().cancel()
        if (visible) {
            // A view shown from GONE starts fully transparent; a fade out starts from whatever
            // alpha the view has now.
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        // The end action reads the flag when the fade ends, so a show that came in the meantime
        // keeps the view visible.
        view.animate().alpha(if (visible) 1f else 0f).setInterpolator(interpolator).setDuration(duration)
            .withEndAction { if (!this.visible) view.visibility = View.GONE }.start()
    }

    fun setVisible(visible: Boolean) {
        cancelPending()
        view.animate().cancel()
        this.visible = visible
        // Alpha goes back to 1 so that a view cut off mid-fade is not left translucent.
        view.alpha = 1f
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Fades the view in or out after [delay] ms (a later call drops it). */
    fun setVisibleWithDelay(visible: Boolean, delay: Long) {
        cancelPending()
        pending = Runnable { pending = null; show(visible) }.also { view.postDelayed(it, delay) }
    }

    private fun cancelPending() {
        pending?.let { view.removeCallbacks(it) }
        pending = null
    }
}
