/*
 * Shows the cards of one identity type as a RecyclerView list made of title rows and card rows,
 * and reports every tap through the selectCard callback. The item list is built once at
 * construction by IdentityHelper for the given context and type. Each item's viewType is both the
 * key that onCreateViewHolder switches on and the layout resource it inflates. A title tap passes
 * a null id and a card tap passes that card's id. A card row is drawn selected when its id equals
 * cardViewType.
 */
package com.vk.identity.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.ViewExt
import com.vk.identity.IdentityContext
import com.vk.identity.IdentityHelper
import com.vk.identity.items.IdentityAdapterItemCard

class IdentityAdapter(private val identityContext: IdentityContext, private val type: String, private val cardViewType: Int, private val selectCard: (String, Int?, IdentityContext) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once when the adapter is created, so the row count and order stay fixed for the
     * adapter's lifetime.
     */
    private val items = IdentityHelper.buildCardItems(identityContext, type)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class, not the position, picks the binding, and only card rows need their
        // item, cast to IdentityAdapterItemCard.
        if (holder is TitleHolder)
            holder.bindTitle()
        else if (holder is CardHolder)
            holder.bind(items[position] as IdentityAdapterItemCard)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the two listed throws IllegalStateException, so every item from
        // buildCardItems must carry one of them.
        return when (viewType) {
            // card item layout
            2131493307 -> CardHolder(this, LayoutInflater.from(parent.context).inflate(viewType, parent, false))
            // title item layout
            2131493443 -> TitleHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
            else -> throw IllegalStateException("unsupported this viewType")
        }
    }


    /**
     * Compares a card's id with cardViewType, and a match marks that row as selected in bind.
     */
    private fun isViewType(viewType: Int) = cardViewType == viewType

    inner class TitleHolder(v: View) : RecyclerView.ViewHolder(v) {
        init {
            ViewExt.setOnClick(v) {
                selectCard(type, null, identityContext)
            }
        }

        fun bindTitle() {
            (itemView as TextView).let {
                it.text = IdentityHelper.getAddActionText(it.context, type)
            }
        }
    }

    /**
     * Not an inner class, so it reaches the adapter's state only through the adapter reference
     * passed in.
     */
    class CardHolder(val adapter: IdentityAdapter, v: View) : RecyclerView.ViewHolder(v) {
        init {
            ViewExt.setOnClick(v) {
                adapter.let {
                    // The item is looked up at click time from adapterPosition, so the reported id
                    // belongs to the row now at that spot.
                    it.selectCard.invoke(it.type, (it.items[adapterPosition] as IdentityAdapterItemCard).identityCard.id, it.identityContext)
                }
            }
        }

        fun bind(item: IdentityAdapterItemCard) {
            itemView.isSelected = adapter.isViewType(item.identityCard.id)
        }
    }

}
