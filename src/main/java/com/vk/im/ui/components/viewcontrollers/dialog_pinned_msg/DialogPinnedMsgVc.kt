/*
 * Drives the bar that shows a dialog's pinned message, switching it between four mutually
 * exclusive states: content, hidden, loading and error. Every public show or bind method first
 * hides all four containers via hideContainers and then makes exactly one visible, so the last
 * call decides what is on screen. User taps and popup dialog results are forwarded to the optional
 * callback; while it is null they are ignored. The content body text is picked by a fixed priority
 * in bindBody, and a progress line is shown only for limited money requests. Detach confirmation
 * and progress dialogs come from a PopupVc that is created on first use.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.extensions.onClick
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.content.MoneyRequest
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.dialogs_list.formatters.MentionsFormatter
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.EmojiFormatter
import com.vk.im.ui.formatters.MoneyRequestFormatter
import com.vk.im.ui.formatters.MsgAttachFormatter
import com.vk.im.ui.formatters.MsgNestedFormatter
import com.vk.im.ui.formatters.PinnedMsgTimeFormatter
import com.vk.im.ui.views.ProgressLineView

/**
 * View-controller для отображения закрепленного в диалоге сообщения
 */
class DialogPinnedMsgVc(inflater: LayoutInflater, container: ViewGroup) {

    /**
     * Inflated without attaching to the container, so the owner has to add this view to a parent
     * itself.
     */
    val view: View = inflater.inflate(R.layout.vkim_dialog_pinned_msg, container, false)!!
    private val context: Context = container.context

    private val contentContainerView: View = view.findViewById(R.id.content_container)
    private val contentSenderView: TextView = view.findViewById(R.id.content_sender)
    private val contentTimeView: TextView = view.findViewById(R.id.content_time)
    private val contentBodyView: TextView = view.findViewById(R.id.content_body)
    private val contentProgressView: ProgressLineView = view.findViewById(R.id.content_progress)
    private val contentHideView: View = view.findViewById(R.id.content_hide)

    private val hiddenContainerView: View = view.findViewById(R.id.hidden_container)
    private val hiddenDetachView: TextView = view.findViewById(R.id.hidden_detach)

    private val progressContainerView: View = view.findViewById(R.id.loading_container)

    private val errorContainerView: View = view.findViewById(R.id.error_container)
    private val errorInfoView: TextView = view.findViewById(R.id.error_info)
    private val errorRetryView: TextView = view.findViewById(R.id.error_retry)

    private val displayNameFormatter = DisplayNameFormatter()
    private val pinnedMsgTimeFormatter = PinnedMsgTimeFormatter(context)

    /**
     * Lazy formatters are built only when a pinned message first needs them.
     */
    private val msgAttachFormatter by lazy { MsgAttachFormatter(context) }
    private val msgNestedFormatter by lazy { MsgNestedFormatter(context) }
    private val emojiFormatter by lazy { EmojiFormatter() }

    /**
     * Lazy, so calling dismissPopups before any dialog was shown still creates the PopupVc just to
     * dismiss it.
     */
    private val popupDialogsVc by lazy { PopupVc(context) }

    var callback: DialogPinnedMsgVcCallback? = null

    init {
        // Consume clicks so they do not reach views underneath
        view.setOnClickListener { }
        view.setOnLongClickListener { true }

        contentContainerView.onClick { callback?.onContentClick() }
        contentHideView.onClick { callback?.onHideClick() }

        hiddenDetachView.onClick { callback?.onDetachClick() }
        errorRetryView.onClick { callback?.onRetryClick() }
    }

    /**
     * The progress line is not part of hideContainers, so this method sets its visibility on every
     * path; otherwise a bar from a previous money request would stay visible over a later plain
     * message.
     */
    fun bind(msg: PinnedMsg, info: ProfilesSimpleInfo) {
        hideContainers()
        contentContainerView.visibility = View.VISIBLE
        contentSenderView.text = formatSender(msg, info)
        contentTimeView.text = formatTime(msg)
        contentBodyView.text = bindBody(msg)

        if (msg.hasMedia()) {
            bindMoneyRequest(msg.content)
        } else {
            hideProgress()
        }
    }

    fun showError(th: Throwable) {
        hideContainers()
        errorContainerView.visibility = View.VISIBLE
        errorInfoView.text = NotifyIdUtils.errorText(th)
    }

    fun showHidden(detachAvailable: Boolean) {
        hideContainers()
        hiddenContainerView.visibility = View.VISIBLE
        hiddenDetachView.visibility = if (detachAvailable) View.VISIBLE else View.GONE
    }

    /**
     * Only reports the error and leaves the visible state unchanged, unlike showError.
     */
    fun logError(th: Throwable) {
        NotifyIdUtils.notifyError(th)
    }

    fun dismissPopups() {
        popupDialogsVc.dismiss()
    }

    fun showProgress() {
        hideContainers()
        progressContainerView.visibility = View.VISIBLE
    }

    fun hideAll() {
        hideContainers()
    }

    fun showPinnedMsgDetachSubmitDialog() {
        // The positive button maps to onDetachSubmit, and cancelling the dialog maps to
        // onDetachConfirmed.
        popupDialogsVc.detachDialogs().showDetachSubmit(
            onPositiveClickListener = { callback?.onDetachSubmit() },
            onCancelListener = { callback?.onDetachConfirmed() }
        )
    }

    fun dismissDetachSubmitDialog() {
        popupDialogsVc.detachDialogs().dismissDetachSubmit()
    }

    fun showPinnedMsgDetachProgressDialog() {
        // Cancelling the progress dialog also reports onDetachConfirmed to the callback.
        popupDialogsVc.detachDialogs().scheduleDetachProgress(
            onCancelListener = { callback?.onDetachConfirmed() },
            postston = false
        )
    }

    fun dismissDetachProgressDialog() {
        popupDialogsVc.detachDialogs().dismissDetachProgress()
    }

    private fun formatMentions(body: CharSequence): CharSequence {
        // Emoji formatting runs before mention formatting, and the result of the first step is the
        // input to the second.
        return body.let { emojiFormatter.format(it) }
            .let { MentionsFormatter.format(it) }
    }

    private fun formatTime(msg: PinnedMsg): String {
        return pinnedMsgTimeFormatter.format(msg.time)
    }

    private fun bindMoneyRequest(content: MoneyRequest?) {
        // Unlimited money requests and other media content hide the bar, because they have no
        // total to measure progress against.
        if (content is MoneyRequestChat && !content.isUnlimited) {
            bindProgress(content)
        } else {
            hideProgress()
        }
    }

    private fun bindProgress(chat: MoneyRequestChat) {
        // Progress runs from 0 to the total. For example, a total of 1500 with 300 transferred
        // sets max 1500 and progress 300, which fills one fifth of the line.
        contentProgressView.visibility = View.VISIBLE
        contentProgressView.setMin(0)
        contentProgressView.setMax(chat.totalAmount.value.toInt())
        contentProgressView.setProgress(chat.transferredAmount.value.toInt())
    }

    private fun bindBody(msg: PinnedMsg): CharSequence {
        // The first matching branch wins. For example, a message with both text and a poll shows
        // the poll line, and a message with blank text plus attachments shows the attachment
        // summary. Reply and forward come only after attachments, and the empty-message string is
        // used when nothing matches.
        return when {
            isMoneyRequest(msg) -> formatMoneyRequest(msg)
            msg.hasAttach(AttachPoll::class.java) -> formatPoll(msg)
            msg.text.isNotBlank() -> formatText(msg)
            msg.hasAttaches -> formatAttaches(msg)
            msg.hasReply() -> formatReply(msg)
            msg.hasFwd() -> formatFwd(msg)
            else -> emptyText()
        }
    }

    private fun formatSender(msg: PinnedMsg, info: ProfilesSimpleInfo): String {
        return displayNameFormatter.format(msg.from, info)
    }

    private fun formatMoneyRequest(msg: PinnedMsg): CharSequence {
        // The money request label is joined to the message text with a middle dot when the text is
        // not blank. For example, the label and "for lunch" become "label · for lunch", and the
        // joined string then goes through emoji and mention formatting.
        return context.let { MoneyRequestFormatter.format(it, msg.content) }
            .let { if (msg.text.isNotBlank()) "$it · ${msg.text}" else it }
            .let { formatMentions(it) }
    }

    private fun formatPoll(msg: PinnedMsg): CharSequence {
        return context.getString(R.string.vkim_msg_poll_single)
            .let { pollString ->
                val question = msg.poll.question
                // A blank question leaves only the localized poll word, with no trailing
                // separator.
                if (question.isNotBlank()) "$pollString · $question" else pollString
            }
            .let { formatMentions(it) }
    }

    private fun formatText(msg: PinnedMsg): CharSequence {
        return formatMentions(msg.text)
    }

    private fun formatAttaches(msg: PinnedMsg): CharSequence {
        return msgAttachFormatter.format(msg.attaches)
    }

    private fun formatReply(msg: PinnedMsg): CharSequence {
        return msgNestedFormatter.format(msg, NestedMsg.Type.REPLY)
    }

    private fun formatFwd(msg: PinnedMsg): CharSequence {
        return msgNestedFormatter.format(msg, NestedMsg.Type.FWD)
    }

    private fun isMoneyRequest(msg: PinnedMsg): Boolean {
        // Also requires hasMedia, matching the condition under which bind calls bindMoneyRequest.
        return msg.hasMedia() && msg.content is MoneyRequestChat
    }

    private fun hideProgress() {
        contentProgressView.visibility = View.GONE
    }

    private fun hideContainers() {
        contentContainerView.visibility = View.GONE
        hiddenContainerView.visibility = View.GONE
        progressContainerView.visibility = View.GONE
        errorContainerView.visibility = View.GONE
    }

    private fun emptyText(): CharSequence {
        return context.getString(R.string.vkim_msg_empty)
    }

}
