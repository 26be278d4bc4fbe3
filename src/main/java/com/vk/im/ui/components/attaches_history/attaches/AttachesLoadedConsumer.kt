/*
 * Handles a loaded batch of attachments. It clears the model's loading flag, then appends the
 * batch to the attachments the model already holds.
 */
package com.vk.im.ui.components.attaches_history.attaches

import com.vk.im.engine.models.attaches.HistoryAttach
import io.reactivex.functions.Consumer

internal class AttachesLoadedConsumer(private val component: HistoryAttachesComponent) : Consumer<List<HistoryAttach>> {

    override fun accept(list: List<HistoryAttach>) {
        component.model().setLoading(false)
        component.model().addAttaches(list)
    }
}
