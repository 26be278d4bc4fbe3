/*
 * Adds onRefresh, the view's refresh call, to the base screen presenter.
 */
package com.vk.discover.a

import com.vk.screen.BaseScreenPresenter

/** The presenter of the gateways screen: it also answers the view's pull-to-refresh. */
interface GatewaysPresenter : BaseScreenPresenter {
    fun onRefresh()
}
