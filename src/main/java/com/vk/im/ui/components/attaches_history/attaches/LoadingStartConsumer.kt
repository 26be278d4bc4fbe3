/*
 * Receives a Disposable and marks the component's model as loading. The disposable itself is
 * ignored.
 */
package com.vk.im.ui.components.attaches_history.attaches

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class LoadingStartConsumer(private val component: HistoryAttachesComponent) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        component.model().setLoading(true)
    }
}
