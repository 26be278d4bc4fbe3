/*
 * Backs the message list's RecyclerView: it holds the rows, creates one holder kind per row type,
 * and binds each row from its entry plus shared state (highlight, selection, current member,
 * sticky date, audio track, upload progress, profiles). The state setters replace that state and
 * rebind what it affects, mostly through notifyDataSetChanged. Part rows hand drawing to a part
 * holder that reports to callback. Other rows draw their text, date or picture themselves.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import com.vk.core.util.Screen
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartGiftStickersSmallHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartWallPostReplyHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.a.MsgPartAudioHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.docs.DocViewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.KickedMemberSpan
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberInvite
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberLeave
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgPin
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.ScaleType
import com.vk.im.ui.views.msg.MsgStickyDateView

/**
 * The rows of the message list, oldest first, and one footer entry after them (so that every row has one
 * below it). A date row that the sticky header stands for is kept in place but not drawn. An attach shows
 * through its part's holder, a service message through its row's holder; the parts report to [callback].
 */
class MsgListAdapter : RecyclerView.Adapter<VhBase>() {

    private val entries = ArrayList<AdapterEntry>()
    private val footer = AdapterEntry(AdapterEntry.TYPE_FOOTER)
    /**
     * The position of the date row hidden behind the sticky header, or -1 when there is none.
     */
    private var stickyDatePosition = -1
    private var highlightMsgLocalId = -1
    private var selected: IntSet = IntArraySet()
    private var currentMember = Member()

    /** Where taps and long taps on the rows go (none while [isLocked]). */
    var onRowClick: ((AdapterEntry) -> Unit)? = null
    var onRowLongClick: ((AdapterEntry) -> Unit)? = null
    /**
     * Checked when a tap happens, not at bind time, so changing it needs no rebind.
     */
    var isLocked = false
    /**
     * Copied into parts and leave rows at bind time; rows already bound keep the old value until
     * they are rebound.
     */
    var callback: MsgListAdapterCallback? = null
    /** The profiles that name the members of service rows. */
    var profiles = ProfilesSimpleInfo()
    /** The upload of each attach (by local id): done and total, for the rows' upload rings. */
    val uploadProgress = SparseIntArray()
    val uploadTotal = SparseIntArray()

    /** The track the audio player holds: the audio rows show whether it plays. */
    var audioTrack: AudioTrack? = null
        set(value) {
            field = value
            // Only audio rows are rebound; other part rows also get audioTrack in their bind args
            // but keep the old track until their next bind.
            entries.forEachIndexed { i, e -> if (e.type == AdapterEntry.TYPE_MSG_AUDIO) notifyItemChanged(i) }
        }

    init {
        // Must run before any observer is registered, since RecyclerView throws otherwise, so it
        // sits in init; the ids come from getStableId.
        setHasStableIds(true)
    }

    fun setEntries(list: List<AdapterEntry>) {
        entries.clear()
        entries.addAll(list)
        // Positions now mean other rows, so the sticky mark is dropped until setDateSticky is
        // called again.
        stickyDatePosition = -1
        notifyDataSetChanged()
    }

    fun setHighlight(msgLocalId: Int) {
        highlightMsgLocalId = msgLocalId
        notifyDataSetChanged()
    }

    fun setSelected(msgLocalIds: IntSet) {
        // The set itself is kept, not copied: changes made to it later show at the next bind
        // without a notification.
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
        // Bits 16 and up hold the key, bits 8 to 15 the ordinal, and the low 8 bits the type.
        // Example: the second image row (ordinal 1, type 56) of message 7 gives (7 shl 16) or (1
        // shl 8) or 56 = 459064. The unread row and the footer, with no message and date 0, get
        // just their types, 2 and 3.
        return (key shl 16) or (ordinalInMsg(position, entry).toLong() shl 8) or entry.type.toLong()
    }

    /** How many rows of the same type and message stand right above this one. */
    private fun ordinalInMsg(position: Int, entry: AdapterEntry): Int {
        val localId = entry.msg?.localId ?: return 0
        var n = 0
        // Stops at the first row of another message or of no message. Example: message 7 shown as
        // text, image, image gives 0 to the text and the first image, and 1 to the second image.
        var i = position - 1
        while (i >= 0 && entries[i].msg?.localId == localId) {
            if (entries[i].type == entry.type) n++
            i--
        }
        return n
    }

    fun setDateSticky(position: Int, isDateSticky: Boolean) {
        // Example: with row 4 sticky, (9, true) rebinds 4 as shown and 9 as hidden. A later (4,
        // false) returns early, so a stale unstick never shows the row under the header.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhBase {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            AdapterEntry.TYPE_DATE -> Vh(MsgStickyDateView(parent.context))
            AdapterEntry.TYPE_FOOTER -> Vh(View(parent.context))
            // a service row of no holder of its own (a new title) looks as a pin's row
            AdapterEntry.TYPE_SERVICE_FIRST -> Vh(inflater.inflate(R.layout.vkim_msg_list_item_msg_pin, parent, false))
            AdapterEntry.TYPE_SERVICE_PIN -> VhMsgPin.create(inflater, parent)
            AdapterEntry.TYPE_SERVICE_INVITE -> VhMsgChatMemberInvite.create(inflater, parent)
            AdapterEntry.TYPE_SERVICE_LEAVE -> VhMsgChatMemberLeave.create(inflater, parent)
            // Part rows are wrapped in VhPart so onBindViewHolder can find the part again; the doc
            // holder already owns its view.
            AdapterEntry.TYPE_MSG_AUDIO -> MsgPartAudioHolder.createHolder(inflater, parent).let { VhPart(it.createView(inflater, parent), it) }
            AdapterEntry.TYPE_MSG_WALL_REPLY -> MsgPartWallPostReplyHolder().let { VhPart(it.createView(inflater, parent), it) }
            AdapterEntry.TYPE_MSG_GIFT_STICKERS -> MsgPartGiftStickersSmallHolder().let { VhPart(it.createView(inflater, parent), it) }
            AdapterEntry.TYPE_MSG_DOC -> DocViewHolder.create(parent).let { VhPart(it.itemView, it) }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Pictures get full width and a 160 dp
            // height; every other type (text, unread, plain attach, nested message) falls to a
            // full-width, wrap-height TextView.
            AdapterEntry.TYPE_MSG_IMAGE, AdapterEntry.TYPE_MSG_STICKER ->
                VhMsg(FrescoImageView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, Screen.dp(160)) })
            else -> VhMsg(TextView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, -2) })
        }
    }

    override fun onBindViewHolder(holder: VhBase, position: Int) {
        val entry = getEntryOrNull(position) ?: return
        if (holder is VhMsg) holder.msg = entry.msg
        val view = holder.itemView
        val msg = entry.msg
        if (msg != null) {
            val marked = msg.localId == highlightMsgLocalId || selected.contains(msg.localId)
            // 0 clears any mark left by the message the recycled view showed before.
            view.setBackgroundColor(if (marked) MARKED_COLOR else 0)
            // Part rows get no row listeners; taps there reach only what the part sets up with
            // callback.
            if (holder !is VhPart) {
                view.setOnClickListener { if (!isLocked) onRowClick?.invoke(entry) }
                view.setOnLongClickListener { if (!isLocked) onRowLongClick?.invoke(entry); true }
            }
            if (holder is VhMsg) (view as? TextView)?.gravity = if (msg.from == currentMember) Gravity.END else Gravity.START
            // a picture stands on its message's side, as a text does
            (view as? FrescoImageView)?.scaleType = if (msg.from == currentMember) ScaleType.FIT_END else ScaleType.FIT_START
        }
        val part = (holder as? VhPart)?.part
        // The first match wins. Parts come first, the leave row comes before other service rows so
        // it gets its span, and service rows come before the generic TextView so they show
        // serviceText.
        when {
            part is MsgPartHolderBase -> part.bind(MsgPartHolderBindArgs().also {
                it.msg = msg; it.nestedMsg = entry.nestedMsg; it.attach = entry.attach; it.callback = callback; it.audioTrack = audioTrack
            })
            part is DocViewHolder -> part.bind(msg, entry.nestedMsg, entry.attach, uploadProgress, uploadTotal, callback)
            holder is VhMsgChatMemberLeave -> {
                // The builder gives the leave type only to MsgChatMemberKick messages, so the cast
                // holds for built lists.
                holder.msg = msg as MsgChatMemberKick
                holder.callback = callback
                (view as TextView).text = serviceText(view.resources, msg, profiles, holder)
                // LinkMovementMethod is what lets a TextView pass taps to clickable spans in its
                // text.
                view.movementMethod = LinkMovementMethod.getInstance()
            }
            view is MsgStickyDateView -> {
                view.setDate(entry.date)
                // INVISIBLE keeps the row's space, so heights and positions do not shift while the
                // header shows that date.
                view.visibility = if (position == stickyDatePosition) View.INVISIBLE else View.VISIBLE
            }
            view is FrescoImageView -> view.setRemoteImage((entry.attach as? AttachImage)?.imageList ?: (entry.attach as? AttachSticker)?.sticker?.images)
            entry.isServiceEntry -> (view as TextView).text = serviceText(view.resources, msg!!, profiles, null)
            // Uses the attach summary; without one, the nested message's or the message's text;
            // otherwise an empty string, as for the unread row.
            view is TextView -> view.text = entry.attach?.summary ?: ((entry.nestedMsg ?: entry.msg) as? WithUserContent)?.text ?: ""
        }
    }

    private class Vh(view: View) : VhBase(view)

    /** A message's part: [part] made its view and is bound with the row's attach. */
    class VhPart(view: View, val part: Any) : VhMsg(view)

    companion object {
        /** The background of a highlighted or selected message. */
        private const val MARKED_COLOR = 0x335181B8
        private val names = DisplayNameFormatter()

        /** What a service message tells (in its row, and as a dialog's last message), its members named from [profiles]; the member gone of [leave] opens through its span. */
        @JvmStatic
        fun serviceText(res: Resources, msg: Msg, profiles: ProfilesSimpleInfo, leave: VhMsgChatMemberLeave?): CharSequence {
            val from = names.format(msg.from, profiles)
            return when (msg) {
                is MsgPin -> res.getString(R.string.vkim_msg_list_pin, from)
                is MsgChatTitleUpdate -> res.getString(R.string.vkim_msg_list_title_update, from, msg.chatTitle)
                is MsgChatMemberInvite -> if (msg.invited == msg.from) res.getString(R.string.vkim_msg_list_return, from)
                    else res.getString(R.string.vkim_msg_list_invite, from, names.format(msg.invited, profiles))
                is MsgChatMemberKick -> {
                    val member = names.format(msg.member, profiles)
                    val text = SpannableString(if (msg.member == msg.from) res.getString(R.string.vkim_msg_list_leave, member)
                        else res.getString(R.string.vkim_msg_list_kick, from, member))
                    // The span covers the last occurrence of the member's name in the formatted
                    // text.
                    val start = text.lastIndexOf(member)
                    // No span is set when leave is null, as when the text serves as a dialog's
                    // last message, or when the name is empty.
                    if (leave != null && member.isNotEmpty()) text.setSpan(KickedMemberSpan(leave), start, start + member.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text
                }
                else -> ""
            }
        }
    }
}
