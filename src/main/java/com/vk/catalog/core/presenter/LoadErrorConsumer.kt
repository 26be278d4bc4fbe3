/*
 * Receives load errors and only logs them through L.e; nothing is shown to the user and nothing is
 * retried here.
 */
package com.vk.catalog.core.presenter

import com.dalsaza.lite.utils.L
import io.reactivex.functions.Consumer

/** The section of a CatalogLoadSectionPresenter failed to load: it keeps no delegate; the error is logged. */
internal class LoadErrorConsumer(presenter: CatalogLoadSectionPresenter) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.e(e)
    }
}
