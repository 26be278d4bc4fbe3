/*
 * Shows the pinned message and bar components in two banner slots and reports the taller visible
 * slot's height to a delegate. Slot views and alpha animators are created lazily on first use. The
 * first show call for a slot attaches its component and adds a layout listener, so later relayouts
 * update the height. After clear detaches both, a later show call attaches again.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_extra_controllers.banner

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.vk.im.ui.components.dialog_bar.DialogBarComponent
import com.vk.im.ui.components.dialog_pinned_msg.DialogPinnedMsgComponent
import com.vk.im.ui.utils.animators.ViewAlphaAnimatorHelper

internal class Vc(
        private val pinnedComponent: DialogPinnedMsgComponent,
        private val barComponent: DialogBarComponent,
        rootView: View,
        private val savedState: Bundle?
) {

    private companion object

    internal val bannerView: View by lazy(VcBannerViewClosure2(rootView))

    internal val pinnedContainerView: ViewGroup by lazy(VcPinnedContainerViewClosure2(this))

    private val pinnedContentView: ViewGroup by lazy(VcPinnedContentViewClosure2(this))

    private val pinnedAnimator by lazy { ViewAlphaAnimatorHelper(pinnedContainerView, LinearInterpolator(), 150) }

    internal val barContainerView: ViewGroup by lazy(VcBarContainerViewClosure2(this))

    private val barContentView: ViewGroup by lazy(VcBarContentViewClosure2(this))

    private val barAnimator by lazy { ViewAlphaAnimatorHelper(barContainerView, LinearInterpolator(), 150) }

    /**
     * Receives banner heights; while null, heights are still computed but dropped.
     */
    private var delegate: BannerControllerDelegate? = null

    fun onStart() {
        pinnedComponent.onStart()
        barComponent.onStart()
    }

    fun setDelegate(delegate: BannerControllerDelegate?) {
        this.delegate = delegate
    }

    fun showPinned(visible: Boolean) {
        // The isAttached check stops repeat calls from adding the component view twice.
        if (!pinnedComponent.isAttached()) {
            val v = pinnedComponent.attach(pinnedContentView, null)
            pinnedContainerView.addOnLayoutChangeListener(layoutChangeListener)
            pinnedContentView.addView(v)
        }
        pinnedAnimator.show(visible)
    }

    fun onStop() {
        pinnedComponent.onStop()
        barComponent.onStop()
    }

    /**
     * Calls before the first showPinned are ignored, so this never creates the view.
     */
    fun setPinnedVisibility(visible: Boolean) {
        if (pinnedComponent.isAttached()) {
            pinnedAnimator.setVisible(visible)
        }
    }

    /**
     * Each slot is hidden before it is detached; slots that were never attached are skipped.
     */
    fun clear() {
        if (pinnedComponent.isAttached()) {
            pinnedAnimator.setVisible(false)
            pinnedComponent.detach()
            pinnedContentView.removeAllViews()
        }
        if (barComponent.isAttached()) {
            barAnimator.setVisible(false)
            barComponent.detach()
            barContentView.removeAllViews()
        }
    }

    fun hidePinnedWithDelay(visible: Boolean) {
        if (pinnedComponent.isAttached()) {
            pinnedAnimator.setVisibleWithDelay(visible, 2000)
        }
    }

    fun showBar(visible: Boolean) {
        if (!barComponent.isAttached()) {
            val v = barComponent.attach(barContentView, null)
            barContainerView.addOnLayoutChangeListener(layoutChangeListener)
            barContentView.addView(v)
        }
        barAnimator.show(visible)
    }

    fun setBarVisibility(visible: Boolean) {
        if (barComponent.isAttached()) {
            barAnimator.setVisible(visible)
        }
    }

    internal fun updateBannerHeight() {
        val pinnedHeight = if (pinnedAnimator.isVisible()) pinnedContainerView.measuredHeight else 0
        val barHeight = if (barAnimator.isVisible()) barContainerView.measuredHeight else 0
        // The banner is as tall as its taller visible slot: pinned at 120 and bar at 80, both
        // visible, gives 120. With both hidden the height is 0.
        val height = maxOf(pinnedHeight, barHeight)
        delegate?.onBannerHeightChanged(height)
    }

    /**
     * Both containers share this listener, so a relayout of either one recomputes the combined
     * height.
     */
    private val layoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, il: Int, it: Int, ir: Int, ib: Int, ol: Int, ot: Int, or: Int, ob: Int) {
            updateBannerHeight()
        }
    }
}
