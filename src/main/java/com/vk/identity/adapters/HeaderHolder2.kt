/*
 * Binds the identity header item to its IdentityHeaderView.
 */
package com.vk.identity.adapters

import android.support.v7.widget.RecyclerView
import com.vk.identity.items.IdentityAdapterItem
import com.vk.identity.views.IdentityHeaderView

/** The header row of IdentityContextAdapter: shows the app that asks for the cards. */
class HeaderHolder2(val adapter: IdentityContextAdapter, private val headerView: IdentityHeaderView) : RecyclerView.ViewHolder(headerView) {
    fun bind(item: IdentityAdapterItem) {
        // Only the app is passed on; the header view decides what of it to show.
        headerView.setApp(item.app)
    }
}
