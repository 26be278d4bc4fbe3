/*
 * Keeps the last bound item so refresh can run onBind on it again. Before the first bind, item is
 * still null and refresh does nothing.
 */
package com.vk.music.ui.common

import android.support.v7.widget.RecyclerView
import android.view.View

/** A row of a music list that can show its item again (after the player changed) with [refresh]. */
abstract class MusicViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    var item: T? = null
        private set

    fun bind(item: T) {
        this.item = item
        onBind(item)
    }

    fun refresh() {
        item?.let { onBind(it) }
    }

    protected abstract fun onBind(item: T)
}
