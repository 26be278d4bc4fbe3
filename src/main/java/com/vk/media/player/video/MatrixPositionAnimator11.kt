/*
 * Applies an animator's progress to a view: each update first reports the fraction to a callback,
 * then sets scale and translation by linear interpolation.
 */
package com.vk.media.player.video

import android.animation.ValueAnimator
import android.view.View

internal class MatrixPositionAnimator11(private val mOuter: (Float) -> Unit, private val mFromScaleX: Float, private val mToScaleX: Float, private val mFromScaleY: Float, private val mToScaleY: Float, private val mProvider: MatrixProvider, private val mFromX: Float, private val mToX: Float, private val mFromY: Float, private val mToY: Float) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value: Float = animator.animatedValue as Float
        mOuter(value)
        (mProvider as View).scaleX = (mFromScaleX - mToScaleX) * value + mToScaleX
        (mProvider as View).scaleY = (mFromScaleY - mToScaleY) * value + mToScaleY
        (mProvider as View).translationX = (mFromX - mToX) * value + mToX
        (mProvider as View).translationY = (mFromY - mToY) * value + mToY
    }
}
