package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import com.vk.im.engine.models.Member
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet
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
    private var highlightMsgLocalId = -1
    private var selected: IntSet = IntArraySet()
    private var currentMember = Member()

    /** Where taps and long taps on the rows go (none while [isLocked]). */
    var onRowClick: ((AdapterEntry) -> Unit)? = null
    var onRowLongClick: ((AdapterEntry) -> Unit)? = null
    var isLocked = false

    init {
        setHasStableIds(true)
    }

    fun setEntries(list: List<AdapterEntry>) {
        entries.clear()
        entries.addAll(list)
        stickyDatePosition = -1
        notifyDataSetChanged()
    }

    fun setHighlight(msgLocalId: Int) {
        highlightMsgLocalId = msgLocalId
        notifyDataSetChanged()
    }

    fun setSelected(msgLocalIds: IntSet) {
        selected = msgLocalIds
        notifyDataSetChanged()
    }

    /** The user: their messages stand on the right. */
    fun setCurrentMember(member: Member) {
        currentMember = member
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
        else -> VhMsg(TextView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, -2) })
    }

    override fun onBindViewHolder(holder: VhBase, position: Int) {
        val entry = getEntryOrNull(position) ?: return
        if (holder is VhMsg) holder.msg = entry.msg
        val view = holder.itemView
        val msg = entry.msg
        if (msg != null) {
            val marked = msg.localId == highlightMsgLocalId || selected.contains(msg.localId)
            view.setBackgroundColor(if (marked) MARKED_COLOR else 0)
            view.setOnClickListener { if (!isLocked) onRowClick?.invoke(entry) }
            view.setOnLongClickListener { if (!isLocked) onRowLongClick?.invoke(entry); true }
            (view as? TextView)?.gravity = if (msg.from == currentMember) Gravity.END else Gravity.START
        }
        when {
            view is MsgStickyDateView -> {
                view.setDate(entry.date)
                view.visibility = if (position == stickyDatePosition) View.INVISIBLE else View.VISIBLE
            }
            view is TextView -> view.text = entry.attach?.summary ?: ((entry.nestedMsg ?: entry.msg) as? WithUserContent)?.text ?: ""
        }
    }

    private class Vh(view: View) : VhBase(view)

    private companion object {
        /** The background of a highlighted or selected message. */
        const val MARKED_COLOR = 0x335181B8
    }
}
