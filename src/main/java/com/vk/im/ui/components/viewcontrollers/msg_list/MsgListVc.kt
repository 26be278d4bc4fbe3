/*
 * Owns a RecyclerView over MsgListAdapter and translates between the list and MsgListVcCallback.
 * The owner pushes rows, highlight, selection, profiles, audio and upload progress in, and taps,
 * visible messages and load requests come back out. It is also the adapter's
 * MsgListAdapterCallback, so attach, audio and member events from message parts pass through it,
 * with attach taps gated by the lock. Scroll places are kept by message local id and offset, so a
 * position survives new rows. destroy closes its popups and drops the callback.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base.BaseViewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.components.viewcontrollers.popup.DelegatePinnedMsg
import com.vk.im.ui.components.viewcontrollers.popup.PopupScheduler
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.showProgress
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.audio.AudioMsgTrack
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener

/**
 * The message list's view: a dialog's rows, oldest first, kept at the bottom. It tells its callback of taps
 * and long taps on messages, of the messages shown (and read), and of reaching the ends of what is loaded; it
 * shows the list's progress popups and the menu of a message. What the rows' parts report goes the same way.
 */
class MsgListVc(inflater: LayoutInflater, parent: ViewGroup, private val isTextSelectable: Boolean, private val isCopyable: Boolean) : MsgListAdapterCallback {

    private val context = parent.context
    private val root = FrameLayout(context)
    /**
     * stackFromEnd fills the list from the bottom, so a short history sits at the bottom instead
     * of the top.
     */
    private val layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
    private val adapter = MsgListAdapter()
    private val recyclerView = RecyclerView(context)
    private val emptyView = TextView(context)
    private val progressView = ProgressBar(context)
    private val pinnedPopups = DelegatePinnedMsg(context, PopupScheduler())
    private val deletePopup = PopupVc(context)
    /**
     * The swipe reads callback when it fires, so setCallback may come later.
     */
    private val swipeCallback = SwipeToReplyItemTouchCallback(context) { callback?.onMsgReply(it) }
    private var callback: MsgListVcCallback? = null
    private var entries: AdapterEntryList? = null
    private var isAutoScrollEnabled = true
    private var msgActionsDialog: AlertDialog? = null
    private var isHeaderEnabled = false
    private var spanClickListener: OnSpanClickListener? = null
    private var spanLongPressListener: OnSpanLongPressListener? = null
    private var scrollMsgLocalIds = SparseIntArray()
    private var scrollOffsets = SparseIntArray()
    private var playingAudioMsg: AudioMsgTrack? = null

    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // With no item animator, replacing all rows in setEntries changes them at once, without
        // animation.
        recyclerView.itemAnimator = null
        // Rows scroll into the padding that setListPaddingTop and setListPaddingBottom set, rather
        // than being clipped at it.
        recyclerView.clipToPadding = false
        recyclerView.addItemDecoration(ItemDecorationImpl(adapter))
        ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Every scroll step reports the visible messages again and may ask to load more.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = onListScrolled()
        })
        adapter.onRowClick = { entry -> onRowClick(entry) }
        // Long taps on rows without a message are ignored.
        adapter.onRowLongClick = { entry -> entry.msg?.let { callback?.onMsgLongClick(it) } }
        adapter.callback = this
        emptyView.gravity = Gravity.CENTER
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the list and the empty text fill the root,
        // and the spinner sits centered over them.
        root.addView(recyclerView, FrameLayout.LayoutParams(-1, -1))
        root.addView(emptyView, FrameLayout.LayoutParams(-1, -1))
        root.addView(progressView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        // Starts with no rows, so the spinner shows until the first real setEntries.
        setEntries(null, null)
    }

    fun getRootView(): View = root

    fun setCallback(callback: MsgListVcCallback?) {
        this.callback = callback
    }

    fun setLoadingVisible(visible: Boolean) {
        progressView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setEmptyText(text: String) {
        emptyView.text = text
    }

    fun setListPaddingTop(padding: Int) = recyclerView.setPadding(0, padding, 0, recyclerView.paddingBottom)

    fun setListPaddingBottom(padding: Int) = recyclerView.setPadding(0, recyclerView.paddingTop, 0, padding)

    fun setDialog(dialog: Dialog?) = swipeCallback.setDialog(dialog)

    fun setHighlightMsgId(msgLocalId: Int) = adapter.setHighlight(msgLocalId)

    fun setSelectedMsgs(msgLocalIds: IntSet) = adapter.setSelected(msgLocalIds)

    /** The rows to show; none (null) while the history loads, which shows the progress instead. */
    fun setEntries(caller: Any?, list: AdapterEntryList?) {
        entries = list
        // Flattens the entry list into the adapter's own rows; null gives none.
        val rows = if (list == null) emptyList() else (0 until list.size).map { list.getEntry(it) }
        // Taken before the rows change. With 10 rows and row 8 last visible, the list counts as at
        // the bottom, so a newly added 11th row is scrolled into view.
        val atBottom = isScrolledToBottom()
        adapter.setEntries(rows)
        setLoadingVisible(list == null)
        // The empty text shows only for a loaded but empty list, never while loading.
        emptyView.visibility = if (list != null && rows.isEmpty()) View.VISIBLE else View.GONE
        if (atBottom && isAutoScrollEnabled) scrollToBottom()
        // Posted, so the report runs after the new rows are laid out and visible positions match
        // them.
        recyclerView.post { onListScrolled() }
    }

    fun setAutoScrollEnabled(enabled: Boolean) {
        isAutoScrollEnabled = enabled
    }

    /**
     * At the bottom if nothing is laid out (-1) or one of the last two rows is visible. With 20
     * rows, a last visible row of 18 counts and 17 does not.
     */
    fun isScrolledToBottom(): Boolean = layoutManager.findLastVisibleItemPosition().let { it < 0 || it >= adapter.itemCount - 2 }

    fun getScrollParams(): ScrollParams? {
        val position = layoutManager.findFirstVisibleItemPosition()
        // Null when the first visible row carries no message.
        val msg = adapter.getEntryOrNull(position)?.msg ?: return null
        // The offset is the first row's top, or 0 when its view is not found.
        return ScrollParams(msg.localId, layoutManager.findViewByPosition(position)?.top ?: 0)
    }

    fun captureScrollParams(): ScrollParams? = getScrollParams()

    fun applyScrollParams(params: ScrollParams?) {
        // Does nothing for null params; an unknown message gives -1 and is skipped below.
        val position = params?.let { findPosition(it.msgLocalId) } ?: return
        if (position >= 0) layoutManager.scrollToPositionWithOffset(position, params.offset)
    }

    /** The row of a message (its first part), or -1. */
    fun findPosition(msgLocalId: Int): Int = (0 until adapter.itemCount).firstOrNull { adapter.getEntryOrNull(it)?.msg?.localId == msgLocalId } ?: -1

    fun findMsgView(msgLocalId: Int): View? = layoutManager.findViewByPosition(findPosition(msgLocalId))

    fun scrollToMsg(msgLocalId: Int) {
        val position = findPosition(msgLocalId)
        // Puts the message's first row at the top of the list.
        if (position >= 0) layoutManager.scrollToPositionWithOffset(position, 0)
    }

    /**
     * The bottom is the last row, at index itemCount - 1.
     */
    fun scrollToBottom() = layoutManager.scrollToPosition(adapter.itemCount - 1)

    fun scrollToLast() = scrollToBottom()

    /** To the unread row, or the bottom when there is none. */
    fun scrollToUnread() {
        // The first row marked isUnreadEntry, scanned from the top.
        val position = (0 until adapter.itemCount).firstOrNull { adapter.getEntryOrNull(it)?.isUnreadEntry == true }
        if (position != null) layoutManager.scrollToPositionWithOffset(position, 0) else scrollToBottom()
    }

    private fun onRowClick(entry: AdapterEntry) {
        // Rows without a message ignore taps.
        val msg = entry.msg ?: return
        val nested = entry.nestedMsg
        val attach = entry.attach
        // A nested message takes precedence over an attach, which takes precedence over the whole
        // message. An attach tapped on the row itself is sent with no nested message.
        when {
            nested != null -> callback?.onNestedMsgSelected(msg, nested)
            attach != null -> callback?.onNestedAttachClicked(msg, null, attach)
            else -> callback?.onItemClicked(msg)
        }
    }

    /** Tells the callback of the messages shown, and of the ends of the list when they are near. */
    private fun onListScrolled() {
        // Nothing is worked out while there is no callback.
        val cb = callback ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // Nothing is visible before the first layout.
        if (first < 0 || last < 0) return
        // A message spans several rows, so each is reported once, by local id.
        val msgs = (first..last).mapNotNull { adapter.getEntryOrNull(it)?.msg }.distinctBy { it.localId }
        if (msgs.isNotEmpty()) {
            cb.onMsgsVisible(msgs)
            // Every message in view is also reported read on each scroll step, so onMsgRead
            // receives repeats.
            msgs.forEach { cb.onMsgRead(it) }
        }
        // With EDGE at 3, any of rows 0 to 3 in view asks for older messages. In a 50-row list, a
        // last visible row of 46 or more asks for newer ones. Both can fire in one pass, and they
        // fire again on each scroll step.
        if (first <= EDGE) cb.onLoadMoreRequested(Direction.BEFORE)
        if (last >= adapter.itemCount - 1 - EDGE) cb.onLoadMoreRequested(Direction.AFTER)
    }

    fun showMsgActions(msg: Msg, actions: List<MsgAction>, isAllowed: Boolean, members: ProfilesSimpleInfo) {
        // One menu at a time: an open one is dismissed first, and a choice is reported with the
        // message it was opened for.
        msgActionsDialog?.dismiss()
        msgActionsDialog = AlertDialog.Builder(context)
            .setItems(actions.map { context.getString(it.titleRes) }.toTypedArray()) { _, which -> callback?.onMsgAction(actions[which], msg) }
            .show()
    }

    /** A message's popup: asks to go on with what was started on it. */
    fun showMsgPopup(msg: Msg, isAllowed: Boolean, members: ProfilesSimpleInfo, onSubmit: () -> Unit) {
        // No popup is shown: when allowed, onSubmit runs at once; otherwise nothing happens.
        if (isAllowed) onSubmit()
    }

    /**
     * No cancel action is passed, so closing these popups reports nothing to the callback.
     */
    fun showPinnedMsgAttachProgress(postpone: Boolean) = pinnedPopups.scheduleAttachProgress(null, postpone)

    fun hidePinnedMsgAttachProgress() = pinnedPopups.dismissAttachProgress()

    fun showPinnedMsgDetachProgress(postpone: Boolean) = pinnedPopups.scheduleDetachProgress(null, postpone)

    fun hidePinnedMsgDetachProgress() = pinnedPopups.dismissDetachProgress()

    /**
     * Delete and delete-for-all share this one popup.
     */
    fun showDeleteProgress() = deletePopup.delegate().showProgress()

    fun hideDeleteProgress() = deletePopup.delegate().dismissProgress()

    fun showDeleteForAllProgress() = showDeleteProgress()

    fun hideDeleteForAllProgress() = hideDeleteProgress()

    fun showError(e: Throwable) = NotifyIdUtils.showError(e)

    /** Profiles changed: the rows are drawn again. */
    fun onProfilesChanged(users: List<User>) = adapter.notifyDataSetChanged()

    /** What the component hands on for the rows: the user (whose messages stand on the right) and the profiles. */
    fun setCurrentMember(member: Member) = adapter.setCurrentMember(member)

    fun setProfiles(profiles: ProfilesSimpleInfo) {
        adapter.profiles = profiles
    }

    fun setHeaderEnabled(enabled: Boolean) {
        isHeaderEnabled = enabled
    }

    fun setOnSpanClickListener(listener: OnSpanClickListener?) {
        spanClickListener = listener
    }

    fun setOnSpanLongPressListener(listener: OnSpanLongPressListener?) {
        spanLongPressListener = listener
    }

    /** The scroll places that the component keeps by dialog (message local id and offset). */
    fun setScrollStates(msgLocalIds: SparseIntArray, offsets: SparseIntArray) {
        // The arrays are kept by reference, so later changes the owner makes to them show here.
        scrollMsgLocalIds = msgLocalIds
        scrollOffsets = offsets
    }

    fun onScrollStateSaved(dialogId: Int) {}

    fun onScrollStateRemoved(dialogId: Int) {}

    fun setPlayingAudioTrack(track: AudioTrack?) {
        adapter.audioTrack = track
    }

    fun setPlayingAudioMsgTrack(track: AudioMsgTrack?) {
        playingAudioMsg = track
    }

    /** A locked list takes no taps. */
    fun setInputLocked(locked: Boolean) {
        // The attach tap and long-tap handlers below check this lock; upload cancel and audio
        // events pass even when locked.
        adapter.isLocked = locked
    }

    /** An attach's upload went on: the rows shown take it, and all of it done ends their ring. */
    fun updateUploadProgress(attachLocalId: Int, progress: Int, total: Int) {
        // Stored in the adapter's maps as well as pushed to the rows on screen below.
        adapter.uploadProgress.put(attachLocalId, progress)
        adapter.uploadTotal.put(attachLocalId, total)
        // Only the rows attached right now are updated.
        for (i in 0 until recyclerView.childCount) {
            // Holders that are not MsgListAdapter.VhPart, or whose part is not a BaseViewHolder,
            // are skipped.
            val part = (recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? MsgListAdapter.VhPart)?.part as? BaseViewHolder ?: continue
            // 30 of 100 shows progress details; 100 of 100, or 0 of 0, calls setProgress instead,
            // which ends the ring.
            if (progress < total) part.setProgressDetails(attachLocalId, progress, total) else part.setProgress(attachLocalId)
        }
    }

    override fun onAttachClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) {
        // Ignored while the list is locked, as is the long tap below.
        if (!adapter.isLocked) callback?.onNestedAttachClicked(msg, nestedMsg, attach)
    }

    override fun onAttachLongClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) {
        if (!adapter.isLocked) callback?.onNestedAttachLongClicked(msg, nestedMsg, attach)
    }

    override fun onAttachUploadClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) {
        // Cancels the upload without checking the lock.
        callback?.cancelUpload(attach)
    }

    override fun onAudioPlay(content: WithUserContent, audio: AttachAudio) {
        callback?.playAudio(content, audio)
    }

    override fun onAudioPause(content: WithUserContent, audio: AttachAudio) {
        callback?.pauseAudio(content, audio)
    }

    override fun onAudioSeek(content: WithUserContent, audio: AttachAudio, percent: Float) {
        callback?.seekAudio(content, audio, percent)
    }

    override fun onMemberClick(member: Member) {
        callback?.onMemberClicked(member)
    }

    fun onStart() {}

    fun onStop() {}

    /**
     * Rebinds every row after a configuration change.
     */
    fun onConfigurationChanged() = adapter.notifyDataSetChanged()

    fun destroy() {
        // Closes the menu and all popups, then drops the callback so later events go nowhere.
        msgActionsDialog?.dismiss()
        pinnedPopups.dismissAll()
        hideDeleteProgress()
        callback = null
    }

    private companion object {
        /** How near (in rows) an end of the list must come to load more. */
        const val EDGE = 3
    }
}
