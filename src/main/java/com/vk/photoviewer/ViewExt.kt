/*
 * Helpers used by the photo viewer's views: immersive system UI toggles, key and pre-draw listener
 * wiring, margin and size edits, window inset reading, and alpha fades. fadeIn and fadeOut each
 * cancel the view's property animator before starting. Without a caller listener, they end by
 * calling resetView, which restores alpha and translation and strips the animator's listeners.
 */
@file:JvmName("ViewExt")

package com.vk.photoviewer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator

/**
 * One rectangle shared by every insets handler and overwritten on each callback, so a handler
 * should copy its values rather than keep it.
 */
private val tmpRect = Rect()

internal fun View.setKeyHandler(callback: () -> Unit) {
    setOnKeyListener(KeyCallbackListener(callback))
}

/**
 * From Lollipop on, requests sticky immersive fullscreen laid out behind the bars; the flags are
 * only written when they differ.
 */
internal fun View.hideSystemUi() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val flags =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        if (systemUiVisibility != flags)
            systemUiVisibility = flags
    }
}

/**
 * Clears every system UI flag from Lollipop on, undoing hideSystemUi.
 */
internal fun View.showSystemUi() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        if (systemUiVisibility != 0)
            systemUiVisibility = 0
}

internal fun View.runOnPreDraw(block: () -> Unit) {
    viewTreeObserver.addOnPreDrawListener(PreDrawCallbackListener(this, block))
}

/**
 * Ignored unless the params are margin params; only the field changes, so it applies at the next
 * layout pass.
 */
internal fun View.setTopMargin(topMargin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topMargin
}

internal fun View.setBottomMargin(bottomMargin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = bottomMargin
}

@Suppress("unused")
internal fun View.setSize(width: Int, height: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
        this.width = width
        this.height = height
        layoutParams = this
    }
}

/**
 * From Lollipop on, hands body the insets as left, top, right and bottom, then passes the insets
 * on unchanged.
 */
internal fun View.setInsetsHandler(body: Rect.() -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        setOnApplyWindowInsetsListener { _, insets ->
            tmpRect.set(insets.stableInsetLeft, insets.systemWindowInsetTop,
                    insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
            tmpRect.body()
            insets
        }
}

internal fun View?.fadeIn(duration: Long = 300, delay: Long = 0,
                          listener: Animator.AnimatorListener? = null): ViewPropertyAnimator? {
    if (this == null) return null
    val view = this

    // A visible view fades from its current alpha, e.g. 0.4 to 1 over the default 300 ms; a hidden
    // one starts at 0.
    val startAlpha = if (view.visibility != View.VISIBLE) 0f else view.alpha
    alpha = startAlpha
    view.visibility = View.VISIBLE
    return view
            .animate()
            .apply {
                cancel()
                if (listener != null)
                    setListener(listener)
                else
                    setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            view.resetView()
                        }
                    })

                alpha(1f)
                setDuration(duration)
                setStartDelay(delay)
                start()
            }
}

/**
 * Always starts fully visible at alpha 1, even for a hidden view.
 */
internal fun View?.fadeOut(duration: Long = 300, delay: Long = 0,
                           listener: Animator.AnimatorListener? = null): ViewPropertyAnimator? {
    if (this == null) return null
    val view = this

    visibility = View.VISIBLE
    alpha = 1f
    return view
            .animate()
            .apply {
                cancel()
                if (listener != null)
                    setListener(listener)
                else
                    setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Leaves the view invisible, while resetView puts alpha back to 1 for
                            // the next fadeIn.
                            view.visibility = View.INVISIBLE
                            view.resetView()
                        }
                    })

                alpha(0f)
                setDuration(duration)
                setStartDelay(delay)
                start()
            }
}

internal fun View?.resetView(newAlpha: Float = 1f, newTranslationY: Float = 0f) {
    if (this == null) return
    // This stops only a legacy view Animation; the property animator is cancelled separately
    // below.
    clearAnimation()
    alpha = newAlpha
    translationY = newTranslationY
    animate()
            .apply {
                cancel()
                setListener(null)
                setUpdateListener(null)
            }
}
