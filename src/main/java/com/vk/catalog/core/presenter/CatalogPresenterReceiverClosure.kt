/*
 * Retries a failed catalog load when connectivity returns. On a live connectivity-change broadcast
 * without the no-connectivity flag, it calls presenter.retry, but only if the presenter reports a
 * load error. The sticky broadcast delivered at registration is ignored.
 */
package com.vk.catalog.core.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class CatalogPresenterReceiverClosure(private val presenter: CatalogPresenter) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (isInitialStickyBroadcast) {
            return
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)

            if (!noConnectivity && presenter.hasLoadError()) {
                presenter.retry()
            }
        }
    }
}
