/*
 * Base fragment that passes its lifecycle on to the presenter it is given. The presenter hears
 * start and resume after the fragment's own handling, and pause, stop and destroy before it. While
 * no presenter is set, every call is skipped.
 */
package com.vk.catalog.core.ui

import com.vk.catalog.core.CatalogContract
import com.vk.core.fragments.FragmentImpl
import com.vk.lists.RecyclerPaginatedView

/** A catalog screen: its presenter follows the screen's life (started, resumed, paused, stopped, destroyed). */
abstract class CatalogBaseFragment<P : CatalogContract.CatalogListPresenter> : FragmentImpl() {
    var presenter: P? = null
        private set
    var paginatedView: RecyclerPaginatedView? = null

    @Suppress("FunctionName")
    fun _setPresenter(p: P?) {
        presenter = p
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        presenter?.destroy()
        super.onDestroy()
    }
}
