/*
 * Applies PositionRule values to a view. The one-rule place sets every property at once after
 * cancelling any running animation. The two-rule place snaps to the from rule first, then animates
 * translation, scale and alpha to the to rule through the view's ViewPropertyAnimator. Visibility
 * is never animated: it switches on at the start when the view is to end up shown, and takes the
 * to rule's value at the end.
 */
package com.vk.cameraui.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Puts a camera view where a PositionRule says: translation, scale, alpha and visibility, at once or animated from
 * one rule to another. A negative alpha leaves the view's alpha as it is.
 */
class Positioner {

    /** One look of a view. duration, when not negative, overrides the duration asked of place. */
    class PositionRule {
        var translationX = 0f
        var translationY = 0f
        var alpha = 1f
        var scale = 1f
        var visibility = View.VISIBLE
        var duration = -1L
        private var instant = false

        /** An instant rule is taken at once, never animated to. */
        fun setInstant(instant: Boolean) {
            this.instant = instant
        }

        fun isInstant(): Boolean = instant

        fun isGone(): Boolean = visibility == View.GONE
    }

    fun place(view: View, rule: PositionRule) {
        // Cancelling first stops a running animation from overwriting the values set next.
        view.animate().cancel()
        view.translationX = rule.translationX
        view.translationY = rule.translationY
        view.scaleX = rule.scale
        view.scaleY = rule.scale
        if (rule.alpha >= 0f) view.alpha = rule.alpha
        view.visibility = rule.visibility
    }

    /**
     * Moves the view from the from rule to the to rule over the duration; a view that ends gone is hidden when the
     * animation ends, one that ends shown is shown when it starts. Without a to rule the view stays as it is.
     */
    fun place(view: View, from: PositionRule?, to: PositionRule?, duration: Long) {
        if (to == null) return
        if (from != null) place(view, from)
        // A rule's own duration wins. With to.duration 150 and 300 asked, the move runs 150 ms;
        // with to.duration -1 it runs 300 ms.
        val time = if (to.duration >= 0) to.duration else duration
        // Zero or negative time, or an instant rule, snaps through the one-rule place, which also
        // cancels running animations.
        if (to.isInstant() || time <= 0) {
            place(view, to)
            return
        }
        // The view is shown before animating so that a gone view can be seen during the move in. A
        // view ending invisible or gone keeps its current visibility until the end.
        if (to.visibility == View.VISIBLE) view.visibility = View.VISIBLE
        val animator = view.animate()
            .translationX(to.translationX)
            .translationY(to.translationY)
            .scaleX(to.scale)
            .scaleY(to.scale)
            .setDuration(time)
        if (to.alpha >= 0f) animator.alpha(to.alpha)
        animator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener is cleared because view.animate() hands back the same animator for
                // later moves, which would otherwise run this end step again.
                animator.setListener(null)
                view.visibility = to.visibility
            }
        }).start()
    }
}
