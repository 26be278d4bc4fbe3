/*
 * On a loading failure, clears the model's loading flag and hands the error to the view controller
 * to display.
 */
package com.vk.im.ui.components.attaches_history.attaches

import io.reactivex.functions.Consumer

internal class ErrorConsumer(private val component: HistoryAttachesComponent) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        component.model().setLoading(false)
        component.vc.showError(error)
    }
}
