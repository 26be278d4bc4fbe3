package com.vk.core.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewPropertyAnimator

// Animates circular reveal starting from [x, y] point and radius [startRadius] to [endRadius].
// The view is reset when the animation ends.
fun View.startCircularReveal(x: Int, y: Int, startRadius: Float, endRadius: Float, duration: Long): Animator =
    ViewAnimationUtils.createCircularReveal(this, x, y, startRadius, endRadius).run {
        // The reveal starts immediately; the returned animator is already running.
        interpolator = FastOutSlowInInterpolator()
        setDuration(duration)
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = resetView()
        })
        start()
        this
    }

// Makes the view VISIBLE and fades it in.
// If view is null this operation is no-op and returns null.
// If view is not laid out the fading starts from zero alpha.
fun View?.fadeIn(
    duration: Long = 300,
    startDelay: Long = 0,
    endAction: Runnable? = null
): ViewPropertyAnimator? = this?.run {
    // A view not laid out yet has no meaningful alpha to continue from, so it starts fully
    // transparent.
    val alpha = if (laidOut) alpha else 0f
    resetView(alpha)
    visibility = View.VISIBLE
    animate()
        .withEndAction {
            resetView()
            endAction?.run()
        }
        .alpha(1f)
        .setDuration(duration)
        .setStartDelay(startDelay)
}

// Fades the view out and makes it INVISIBLE at the end.
// If view is null this operation is no-op and returns null.
// If view is not laid out the view's properties are reset and null is returned.
fun View?.fadeOut(
    duration: Long = 300,
    startDelay: Long = 0,
    endAction: Runnable? = null
): ViewPropertyAnimator? = this?.run {
    // Only laid-out views are animated; others just get their properties reset and no animator.
    val animation: ViewPropertyAnimator? = if (laidOut) {
        visibility = View.VISIBLE
        resetView(alpha)
        // The animator is taken before the reset so resetView's cancel clears any running
        // animation, then the returned animator is configured fresh.
        val animator = animate()
        resetView()
        animator
    } else {
        resetView()
        null
    }

    animation
        ?.withEndAction {
            endAction?.run()
            // Visibility is set after the caller's endAction runs, and alpha is restored to 1 so a
            // later show is not invisible.
            visibility = View.INVISIBLE
            resetView()
        }
        ?.alpha(0f)
        ?.setDuration(duration)
        ?.setStartDelay(startDelay)
}

// Reset view - Cancels all animations for this view and resets current transformation
// properties to default or provided values.
fun View?.resetView(alpha: Float = 1f, translationY: Float = 0f) {
    this ?: return
    clearAnimation()
    this.alpha = alpha
    this.translationY = translationY
    // Listeners are cleared before cancel so a cancelled animation does not fire stale end
    // actions.
    animate().setListener(null).setUpdateListener(null).cancel()
}

val View.isAnimatable get() = isAttachedToWindow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
