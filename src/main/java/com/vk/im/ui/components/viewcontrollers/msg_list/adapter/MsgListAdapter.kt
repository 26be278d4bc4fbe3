package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.views.msg.MsgStickyDateView

/**
 * The rows of the message list, oldest first, and one footer entry after them (so that every row has one
 * below it). A date row that the sticky header stands for is kept in place but not drawn.
 */
class MsgListAdapter : RecyclerView.Adapter<VhBase>() {

    private val entries = ArrayList<AdapterEntry>()
    private val footer = AdapterEntry(AdapterEntry.TYPE_FOOTER)
    private var stickyDatePosition = -1

    init {
        setHasStableIds(true)
    }

    fun setEntries(list: List<AdapterEntry>) {
        entries.clear()
        entries.addAll(list)
        stickyDatePosition = -1
        notifyDataSetChanged()
    }

    fun getEntryOrNull(position: Int): AdapterEntry? = if (isFooterPosition(position)) footer else entries.getOrNull(position)

    fun getEntryAt(position: Int): AdapterEntry? = getEntryOrNull(position)

    fun isFooterPosition(position: Int): Boolean = position == entries.size

    /** The same row keeps its id across list changes: its type, its message and the day it labels. */
    fun getStableId(position: Int): Long {
        val entry = getEntryOrNull(position) ?: return Long.MIN_VALUE
        val key = entry.msg?.localId?.toLong() ?: entry.date
        return (key shl 8) or entry.type.toLong()
    }

    fun setDateSticky(position: Int, isDateSticky: Boolean) {
        val old = stickyDatePosition
        if (isDateSticky) {
            if (old == position) return
            stickyDatePosition = position
            if (old >= 0) notifyItemChanged(old)
        } else {
            if (old != position) return
            stickyDatePosition = -1
        }
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = entries.size + 1

    override fun getItemId(position: Int): Long = getStableId(position)

    override fun getItemViewType(position: Int): Int = getEntryOrNull(position)!!.type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhBase = when (viewType) {
        AdapterEntry.TYPE_DATE -> Vh(MsgStickyDateView(parent.context))
        AdapterEntry.TYPE_FOOTER -> Vh(View(parent.context))
        else -> VhMsg(TextView(parent.context))
    }

    override fun onBindViewHolder(holder: VhBase, position: Int) {
        val entry = getEntryOrNull(position) ?: return
        if (holder is VhMsg) holder.msg = entry.msg
        val view = holder.itemView
        when {
            view is MsgStickyDateView -> {
                view.setDate(entry.date)
                view.visibility = if (position == stickyDatePosition) View.INVISIBLE else View.VISIBLE
            }
            view is TextView -> view.text = entry.attach?.summary ?: ((entry.nestedMsg ?: entry.msg) as? WithUserContent)?.text ?: ""
        }
    }

    private class Vh(view: View) : VhBase(view)
}
