/*
 * Holds the list behind the adapter; the list's size is the item count.
 */
package com.vk.im.ui.views.adapters

import android.support.v7.widget.RecyclerView

/** A list adapter over [ListItem]s, which its subclass shows; [setItems] takes a new list (the caller tells the changes). */
abstract class DelegationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected var items: List<ListItem> = emptyList()
        private set

    fun setItems(items: List<ListItem>) {
        // Only the reference is swapped; the rows are not refreshed until a notify call.
        this.items = items
    }

    override fun getItemCount(): Int = items.size
}
