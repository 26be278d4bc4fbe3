/*
 * Handles a refresh result. It ends the refreshing state and replaces the model's attachments with
 * the list. The empty state is shown only when that list is empty.
 */
package com.vk.im.ui.components.attaches_history.attaches

import com.vk.im.engine.models.attaches.HistoryAttach
import io.reactivex.functions.Consumer

internal class AttachesRefreshedConsumer(private val component: HistoryAttachesComponent) : Consumer<List<HistoryAttach>> {

    override fun accept(list: List<HistoryAttach>) {
        component.model().setRefreshing(false)
        component.model().setAttaches(list)
        component.vc.setEmptyStateVisible(list.isEmpty())
    }
}
