/*
 * Shared decelerate and accelerate interpolators, setters that apply them and return the same
 * animator for chaining, and a colour animation. ofArgb blends the alpha, red, green and blue
 * channels separately, so blue to red passes through purples rather than through the raw ints
 * between.
 */
package com.vk.core.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.util.Property
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator

object AnimationUtils {
    @JvmField
    val DECELERATE: Interpolator = DecelerateInterpolator()

    @JvmField
    val ACCELERATE: Interpolator = AccelerateInterpolator()

    @JvmStatic
    fun <T : Animator> decelerate(animator: T): T = animator.apply { interpolator = DECELERATE }

    @JvmStatic
    fun <T : Animator> accelerate(animator: T): T = animator.apply { interpolator = ACCELERATE }

    /** Animates a colour property to [color], through the colours between. */
    @JvmStatic
    fun <T> ofArgb(target: T, property: Property<T, Int>, color: Int): ObjectAnimator =
        ObjectAnimator.ofArgb(target, property, color)
}
