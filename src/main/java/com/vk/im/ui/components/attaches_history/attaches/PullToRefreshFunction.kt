/*
 * A function object taking a Boolean that shows or hides the view controller's pull-to-refresh
 * indicator to match it.
 */
package com.vk.im.ui.components.attaches_history.attaches

import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC

internal class PullToRefreshFunction(private val vc: HistoryAttachesVC) : (Boolean) -> Unit {

    override fun invoke(loading: Boolean) {
        vc.showPullToRefreshLoading(loading)
    }

}
