/*
 * Inflates the row's layout against the parent without attaching it, as RecyclerView requires.
 * bind does nothing unless a subclass overrides it.
 */
package com.vk.catalog.core.holder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.catalog.core.model.Block

/** A catalog row that shows one block. */
abstract class CatalogViewHolder<T : Block>(layoutRes: Int, parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {

    open fun bind(item: T) {}

    fun getDimensionPixelSize(res: Int) = itemView.resources.getDimensionPixelSize(res)
}
