/*
 * Wraps presenter.refresh() in a Runnable so it can run later.
 */
package com.vk.discover.b

/** A delayed pull-to-refresh: the presenter shows the cache again and loads fresh gateways. */
internal class RefreshTask(private val presenter: GatewaysPresenter) : Runnable {
    override fun run() {
        presenter.refresh()
    }
}
