/*
 * Link tab of the attachment history. It shows a single vertical list through a
 * LinearLayoutManager and a LinkAttachAdapter whose listener forwards item actions to the link
 * component. Strings are resolved once from the context at construction.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.LinkAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.adapter.LinkAttachAdapter
import com.vk.im.ui.views.adapters.DelegationAdapter

class LinkHistoryAttachesVC(
    context: Context,
    component: LinkAttachesComponent,
    prefetchDistance: Int
) : BaseHistoryAttachesVC(component, prefetchDistance) {

    private val emptyStateText = context.getString(R.string.vkim_history_attaches_empty_list_link)

    override val tabTitle = context.getString(R.string.vkim_history_attaches_tab_link)

    override fun getEmptyStateText(): String = emptyStateText

    private val layoutManager = LinearLayoutManager(context)

    /**
     * Hands back the one instance built at construction, not a new manager per call.
     */
    override fun createLayoutManager() = layoutManager

    private val adapter = LinkAttachAdapter().apply {
        // The listener is attached at construction, so it is in place before the adapter is given
        // to any RecyclerView.
        addListener(LinkAttachListener(component))
    }

    override fun getAdapter(): DelegationAdapter = adapter
}
