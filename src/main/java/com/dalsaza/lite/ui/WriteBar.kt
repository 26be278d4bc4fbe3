/*
 * Wires the composer's inflated child views in onFinishInflate and turns their clicks, text
 * changes and the IME send action into WriteBarListener calls. The bar holds a set of allowed
 * features, the pending attachments, the message replied to with its members, and the ids of the
 * users typing. Every change to the last three rebuilds the info line through updateInfo. The
 * attach button opens the gallery picker from the result fragment, or else from the plain
 * fragment, and a picked photo comes back through onActivityResult as a pending photo attachment.
 */
package com.dalsaza.lite.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.FwdMessagesAttachment
import com.dalsaza.lite.attachments.PendingPhotoAttachment
import com.dalsaza.lite.fragments.messages.chat.vc.MsgSendVcStickersListener
import com.vk.attachpicker.GalleryFragment
import com.vk.attachpicker.SelectionContext
import com.vk.dto.common.Attachment
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer

/**
 * A chat's composer bar: the text, the attachments and the message replied to (named in a line above it),
 * who is typing, and its buttons (stickers, bot keyboard, send). It tells its [WriteBarListener] what the user
 * does, and keeps which of the composer's features the dialog allows.
 */
class WriteBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** What the user does in the bar. */
    abstract class WriteBarListener {
        /** An attachment is about to be added; true when it was taken (e.g. sent at once), so it is not added. */
        open fun onAttachmentSelected(attach: Attachment): Boolean = false
        open fun onSendClick(text: Editable) {}
        open fun onTextChanged(editable: Editable) {}
        /**
         * Returning true consumes the IME send action; the default false leaves it to the editor.
         */
        open fun onImeSend(text: Editable): Boolean = false
        open fun onAudioMsgStateChanged() {}
        open fun onStickersClick() {}
        open fun onBotKeyboardClick() {}
        open fun onMenuClick() {}
    }

    /** The composer's features that a dialog may allow. */
    enum class Feature { STICKERS_SUGGEST, MONEY_SEND, MONEY_REQUEST, GRAFFITI, AUDIO_MSG, STORIES, BOT_KEYBOARD, POLL, AUTO_UPLOAD }

    var peerId = 0
    /**
     * Every feature starts out disallowed until a setter turns it on.
     */
    private val allowed = HashSet<Feature>()
    /**
     * Holds at most one FwdMessagesAttachment, since every forward goes through addFwdMessages,
     * which merges them.
     */
    private val attachments = ArrayList<Attachment>()
    private var replyMessage: MsgFromUser? = null
    private var replyMembers: ProfilesSimpleInfo? = null
    /**
     * Empty unless setTypingUsers was called with show true.
     */
    private var typing: Set<Int> = emptySet()
    private var listener: WriteBarListener? = null
    private var audioMsgPlayer: AudioMsgPlayer? = null
    private var fragment: Fragment? = null
    private var resultFragment: Fragment? = null
    /**
     * These are set in onFinishInflate, so the bar must be inflated from a layout with these ids
     * before any text, mode or info call.
     */
    private lateinit var editText: EditText
    private lateinit var infoView: TextView
    private lateinit var sendView: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        editText = findViewById(R.id.write_messages_edit)
        infoView = findViewById(R.id.writebar_info)
        sendView = findViewById(R.id.writebar_send)
        // The listener gets the live Editable, not a copy of the text.
        sendView.setOnClickListener { listener?.onSendClick(editText.text) }
        findViewById<View>(R.id.stickers_emoji).setOnClickListener { listener?.onStickersClick() }
        // Nothing opens while neither fragment has been set.
        findViewById<View>(R.id.writebar_attach).setOnClickListener { (resultFragment ?: fragment)?.let { GalleryFragment.open(it, REQUEST_ATTACH) } }
        findViewById<View>(R.id.bot_keyboard).setOnClickListener { listener?.onBotKeyboardClick() }
        // Only the send action is consumed, and only when the listener returns true; in every
        // other case the editor's default handling runs.
        editText.setOnEditorActionListener { _, action, _ -> action == EditorInfo.IME_ACTION_SEND && listener?.onImeSend(editText.text) == true }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                listener?.onTextChanged(s)
            }
        })
    }

    fun setWriteBarListener(listener: WriteBarListener?) {
        this.listener = listener
    }

    fun isAllowed(feature: Feature): Boolean = feature in allowed

    private fun allow(feature: Feature, isAllowed: Boolean) {
        // Adding a feature that is already present, or removing one that is absent, changes
        // nothing.
        if (isAllowed) allowed.add(feature) else allowed.remove(feature)
    }

    fun setStickersSuggestEnabled(enabled: Boolean) = allow(Feature.STICKERS_SUGGEST, enabled)
    fun setMoneySendAllowed(isAllowed: Boolean) = allow(Feature.MONEY_SEND, isAllowed)
    fun setMoneyRequestAllowed(isAllowed: Boolean) = allow(Feature.MONEY_REQUEST, isAllowed)
    fun setGraffitiAllowed(isAllowed: Boolean) = allow(Feature.GRAFFITI, isAllowed)
    fun setAudioMsgRecordingAllowed(isAllowed: Boolean) = allow(Feature.AUDIO_MSG, isAllowed)
    fun setStoriesAllowed(isAllowed: Boolean) = allow(Feature.STORIES, isAllowed)
    fun setPollAllowed(isAllowed: Boolean) = allow(Feature.POLL, isAllowed)
    fun setAllowAutoUpload(isAllowed: Boolean) = allow(Feature.AUTO_UPLOAD, isAllowed)

    /** Money transfer options of the account: what it may do, and whether transfers are on at all. */
    fun setMoneyTransferOptions(canRequest: Boolean, enabled: Boolean) {
        // A money request is allowed only when both flags are true, so canRequest true with
        // enabled false disallows it.
        setMoneyRequestAllowed(enabled && canRequest)
    }

    fun setBotKeyboardAllowed(isAllowed: Boolean) {
        allow(Feature.BOT_KEYBOARD, isAllowed)
        // Unlike the other setters, this one also shows or hides the button.
        findViewById<View>(R.id.bot_keyboard).visibility = if (isAllowed) View.VISIBLE else View.GONE
    }

    fun setTypingUsers(userIds: Set<Int>, show: Boolean) {
        // With show false the set is cleared whatever userIds holds, which drops the typing part
        // from the info line.
        typing = if (show) userIds else emptySet()
        updateInfo()
    }

    fun setEditMode() = sendView.setText(R.string.write_bar_save)

    fun setNormalMode() = sendView.setText(R.string.write_bar_send)

    fun getText(): Editable = editText.text

    /**
     * Null becomes empty text. Setting the text fires the watcher, so the listener's onTextChanged
     * runs too.
     */
    fun setText(text: CharSequence?) = editText.setText(text ?: "")

    /** Adds [attach] unless the listener takes it (forwarded messages join those already there). */
    fun addAttachment(attach: Attachment) {
        // The listener sees every attachment first, forwarded messages included.
        if (listener?.onAttachmentSelected(attach) == true) return
        // Forwarded messages are merged by addFwdMessages instead of being added as another
        // attachment.
        if (attach is FwdMessagesAttachment) return addFwdMessages(attach.fwdMsgIds)
        attachments.add(attach)
        updateInfo()
    }

    fun addFwdMessages(msgIds: List<Int>) {
        // The existing forward attachment, if any, is taken out so that a single merged one
        // replaces it.
        val old = attachments.filterIsInstance<FwdMessagesAttachment>().firstOrNull()
        old?.let { attachments.remove(it) }
        // The old ids come first, then the new ones, without duplicates, so old [1, 2] plus [2, 3]
        // gives [1, 2, 3].
        attachments.add(FwdMessagesAttachment(((old?.fwdMsgIds ?: emptyList()) + msgIds).distinct()))
        updateInfo()
    }

    /**
     * A new list on each call; changing it leaves the bar's attachments as they are.
     */
    fun getAttachments(): ArrayList<Attachment> = ArrayList(attachments)

    fun clearAttachments() {
        attachments.clear()
        updateInfo()
    }

    fun setReplyMessage(msg: MsgFromUser?, members: ProfilesSimpleInfo?) {
        replyMessage = msg
        replyMembers = members
        updateInfo()
    }

    fun getReplyMessage(): MsgFromUser? = replyMessage

    fun getReplyMsgMembers(): ProfilesSimpleInfo? = replyMembers

    fun clearReply() = setReplyMessage(null, null)

    /** The line above the text: the message replied to, the attachments, who is typing. */
    private fun updateInfo() {
        val parts = ArrayList<String>()
        // The reply part puts the replied message's text into the write_bar_reply_to format.
        replyMessage?.let { parts.add(context.getString(R.string.write_bar_reply_to, it.text)) }
        // Forwards are counted by message, not by attachment, so one forward of 3 ids counts 3.
        val fwd = attachments.filterIsInstance<FwdMessagesAttachment>().sumBy { it.fwdMsgIds.size }
        if (fwd > 0) parts.add(resources.getQuantityString(R.plurals.write_bar_fwd_messages, fwd, fwd))
        val others = attachments.count { it !is FwdMessagesAttachment }
        // For example, one forward of 2 messages plus one photo gives two parts: the plural for 2
        // forwarded messages, then the plural for 1 attachment.
        if (others > 0) parts.add(resources.getQuantityString(R.plurals.write_bar_attachments, others, others))
        if (typing.isNotEmpty()) parts.add(context.getString(R.string.vkim_dialogs_list_typing))
        // The parts are joined in the order reply, forwards, other attachments, typing. With no
        // parts, the line is hidden.
        infoView.text = parts.joinToString(" · ")
        infoView.visibility = if (parts.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setAutoSuggestPopupListener(listener: MsgSendVcStickersListener) {
        // The listener is handed this bar to hold, and nothing is kept on the bar's side.
        listener.writeBar = this
    }

    fun hideStickersSuggest() {}

    fun dismissPopups() {}

    fun getEmojiAnchor(): View = findViewById(R.id.stickers_emoji)

    fun setButtonIcon(buttonId: Int, iconRes: Int, color: Int) {
        findViewById<ImageView>(buttonId).apply {
            setImageResource(iconRes)
            setColorFilter(color)
        }
    }

    fun setAudioMsgPlayer(player: AudioMsgPlayer) {
        audioMsgPlayer = player
    }

    /** Where the pickers that the bar opens (photos, documents) send their results. */
    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun setResultFragment(fragment: Fragment) {
        // When set, this fragment takes precedence over the one from setFragment when the picker
        // is opened.
        resultFragment = fragment
    }

    fun onAttach(activity: Activity) {}

    fun onResume(activity: Activity) {}

    fun onPause(activity: Activity) {}

    /** The attach picker's photo (the chat hands the write bar its request codes above 10000) joins the attachments. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Other request codes and cancelled results are ignored.
        if (requestCode == REQUEST_ATTACH && resultCode == Activity.RESULT_OK) {
            // The picked file is added as a file URI string through addAttachment, so the listener
            // may still take it.
            SelectionContext.getResultFile(intent)?.let { addAttachment(PendingPhotoAttachment(Uri.fromFile(it).toString())) }
        }
    }

    private companion object {
        /**
         * The code the gallery is opened with, which onActivityResult matches.
         */
        const val REQUEST_ATTACH = 10001
    }
}
