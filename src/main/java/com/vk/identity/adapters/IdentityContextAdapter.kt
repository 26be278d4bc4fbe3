/*
 * Lists an identity context as a RecyclerView of a header row, "add" rows keyed by a card type,
 * and "select" rows showing an IdentityCard. Items come once from
 * IdentityHelper.buildIdentityItems. Their viewType picks the holder in onCreateViewHolder and,
 * for add and select rows, is also the layout that gets inflated. Taps on either row kind call
 * clickIdentity with the context and that row's card type. preferredHeight sizes the hosting
 * container from the number of request types, capped at the screen height.
 */
package com.vk.identity.adapters

import android.support.design.R
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.DrawableUtils
import com.vk.core.util.Screen
import com.vk.dto.identity.IdentityCard
import com.vk.extensions.ViewExt
import com.vk.identity.IdentityContext
import com.vk.identity.IdentityHelper
import com.vk.identity.items.IdentityAdapterItem
import com.vk.identity.items.IdentityAdapterBaseItem
import com.vk.identity.items.IdentityAdapterItemAddCard
import com.vk.identity.items.IdentityAdapterItemSelectCard
import com.vk.identity.views.IdentityHeaderView

class IdentityContextAdapter(private val identityContext: IdentityContext, private val clickIdentity: (IdentityContext, String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = IdentityHelper.buildIdentityItems(identityContext)
    /**
     * Grows by Screen.dp(96) per request type on top of Screen.dp(238), so three types give 3 ×
     * Screen.dp(96) + Screen.dp(238), unless Screen.height() is smaller.
     */
    val preferredHeight: Int
        get() = Math.min(Screen.height(), Screen.dp(96) * identityContext.getRequestTypeCount() + Screen.dp(238))

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * The holder's class decides which item subclass the item is cast to, so an item whose
     * viewType maps to another holder would throw ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is HeaderHolder2 -> holder.bind(item as IdentityAdapterItem)
            is AddCardHolder -> holder.bind((item as IdentityAdapterItemAddCard).cardType)
            is SelectCardHolder -> holder.bind((item as IdentityAdapterItemSelectCard).card)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The header view is built in code, taking full width and its own height, because no
        // layout is inflated for view type 3; unknown types throw.
        return when (viewType) {
            // header item
            3 -> HeaderHolder2(this, IdentityHeaderView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
            // add card item layout
            2131492908 -> AddCardHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
            // IdentityAdapterItemSelectCard uses this same view type, so its items get this
            // holder.
            IdentityAdapterBaseItem.TYPE_SELECT_CARD_ITEM -> SelectCardHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
            else -> throw IllegalStateException("unsupported this viewType")
        }
    }

    private inner class AddCardHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val titleView = v.findViewById<TextView>(R.id.title)
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        private val addView = v.findViewById<TextView>(2131361885)

        init {
            // The icon does not depend on the bound item, so it is set once when the holder is
            // created.
            DrawableUtils.setLeftDrawable(addView, DrawableUtils.tint(v.context, 2131231363, 2131099722))
            ViewExt.setOnClick(v) {
                // Reads the item at click time from adapterPosition, so the reported type matches
                // the row now shown.
                clickIdentity(identityContext, (items[adapterPosition] as IdentityAdapterItemAddCard).cardType)
            }
        }

        fun bind(type: String) {
            titleView.text = IdentityHelper.getTypeTitle(titleView.context, type)
            addView.text = IdentityHelper.getAddActionText(addView.context, type)
        }
    }

    private inner class SelectCardHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val titleView = v.findViewById<TextView>(R.id.title)
        private val selectedView = v.findViewById<TextView>(2131364280)

        init {
            // Like the add row's icon, this right-hand drawable is item-independent and set only
            // once.
            DrawableUtils.setRightDrawable(selectedView, DrawableUtils.tint(v.context, 2131231237, 2131100185))
            ViewExt.setOnClick(v) {
                // Reports the card's type, the same kind of value an add row reports as cardType.
                clickIdentity(identityContext, (items[adapterPosition] as IdentityAdapterItemSelectCard).card.type)
            }
        }

        fun bind(card: IdentityCard) {
            titleView.text = IdentityHelper.getTypeTitle(titleView.context, card.type)
            // The second line shows the card's label type together with its full address, joined
            // by buildTitle.
            selectedView.text = IdentityHelper.buildTitle(selectedView.context, card.labelType, card.fullAddress)
        }
    }
}
