/*
 * Finds the banner's views lazily, each through a function object. The first searches under
 * rootView, and the rest search inside views read from vc, going from container to content.
 * Nothing is cached, so every call searches again.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_extra_controllers.banner

import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R

/** The banner in the chat's view. */
internal class VcBannerViewClosure2(private val rootView: View) : () -> View {
    override fun invoke(): View = rootView.findViewById(R.id.vkim_banner)
}

/** The part of the banner that fades the pinned message. */
internal class VcPinnedContainerViewClosure2(private val vc: Vc) : () -> ViewGroup {
    /**
     * Reads vc.bannerView on each call, so it uses whatever banner view vc holds at that moment.
     */
    override fun invoke(): ViewGroup = vc.bannerView.findViewById(R.id.vkim_banner_pinned_container)
}

/** Where the pinned message's view goes. */
internal class VcPinnedContentViewClosure2(private val vc: Vc) : () -> ViewGroup {
    /**
     * Chained: it searches inside vc.pinnedContainerView rather than the whole banner.
     */
    override fun invoke(): ViewGroup = vc.pinnedContainerView.findViewById(R.id.vkim_banner_pinned_content)
}

/** The part of the banner that fades the bar. */
internal class VcBarContainerViewClosure2(private val vc: Vc) : () -> ViewGroup {
    override fun invoke(): ViewGroup = vc.bannerView.findViewById(R.id.vkim_banner_bar_container)
}

/** Where the bar's view goes. */
internal class VcBarContentViewClosure2(private val vc: Vc) : () -> ViewGroup {
    override fun invoke(): ViewGroup = vc.barContainerView.findViewById(R.id.vkim_banner_bar_content)
}
