/*
 * Drives the chat input bar. It maps the current dialog onto one of six write-bar states and sends
 * text, attachments, forwards and replies through the callback. It also handles editing an
 * existing message, per-dialog drafts, and two lazily built keyboard popups for stickers and the
 * bot keyboard. attach must run before anything else, because it sets the lateinit views and the
 * callback that almost every method uses. After that, setDialog feeds updateWritebar, which alone
 * writes state and switches features on or off. Drafts are saved when leaving normal input and
 * restored only into an empty bar. Reply and edit loads are Rx subscriptions held in disposables,
 * which onDestroy releases together with the handler's pending posts.
 */
package com.dalsaza.lite.fragments.messages.chat.vc

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import android.support.v4.util.ArraySet
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.vk.analytics.eventtracking.VkTracker
import com.vk.audio.AudioMessageUtils
import com.vk.bridges.AuthBridges
import com.vk.core.extensions.RxExtensions
import com.vk.core.extensions.SparseArrayExt
import com.vk.core.extensions.ViewGroupExt
import com.vk.core.network.TimeProvider
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.ContextExt
import com.vk.core.util.KeyboardUtils
import com.vk.core.vc.KeyboardController
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.WithAttachments
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmd
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.MsgsExt
import com.vk.im.engine.utils.collection.IntCollectionExt
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.bridges.ImRequestCodes
import com.vk.im.ui.components.bot_keyboard.BotKeyboardComponent
import com.vk.im.ui.components.bot_keyboard.BotKeyboardDimensionsCalculator
import com.vk.im.ui.components.dialogs_list.formatters.MentionsFormatter
import com.vk.im.ui.components.viewcontrollers.msg_send.IMsgSendVc
import com.vk.im.ui.components.viewcontrollers.msg_send.MsgSendVcCallback
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer
import com.vk.im.ui.views.WriteBarDisabled
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.NavigatorKeys
import com.vk.stickers.StickersView
import com.vk.stickers.keyboard.KeyboardPopup
import com.vk.stickers.keyboard.KeyboardPopup.HeightProvider
import com.vk.stickers.keyboard.KeyboardPopup.KeyboardPopupListener
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.FwdMessagesAttachment
import com.dalsaza.lite.attachments.GraffitiAttachment
import com.dalsaza.lite.attachments.PendingAudioMessageAttachment
import com.dalsaza.lite.attachments.PendingGraffitiAttachment
import com.dalsaza.lite.attachments.PendingPhotoAttachment
import com.dalsaza.lite.attachments.PendingStoryAttachment
import com.dalsaza.lite.attachments.StickerAttachment
import com.dalsaza.lite.im.AppAttachToImAttachConverter
import com.dalsaza.lite.im.ImAttachToAppAttachConverter
import com.dalsaza.lite.ui.WriteBar
import com.dalsaza.lite.ui.WriteBar.WriteBarListener

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList
import java.util.LinkedHashSet

/**
 * The constructor stores dialogId as remote, the current peer, which switchDialog can later
 * replace. The launcher's context must resolve to an Activity, or the non-null assertion in init
 * throws.
 */
class MsgSendVc constructor(engine: ImEngine, imBridge: ImBridge, launcher: ActivityLauncher, dialogId: Int) : IMsgSendVc {

    private val audioMsgPlayer: AudioMsgPlayer
    private val botKeyboardComponent: BotKeyboardComponent
    /**
     * Holds the subscriptions started by onMessageReplyRequested and startMsgEdit. They are
     * disposed only in onDestroy.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val draftsHelper: DraftsHelper
    /**
     * Main-thread handler used for the 160 ms popup hides and the token-tagged deferred bot
     * keyboard show. onDestroy clears every post it holds.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val imBridge: ImBridge
    private val imEngine: ImEngine
    private val launcher: ActivityLauncher

    private val popupListener = PopupListener()
    /**
     * Peer id used when no dialog is set: it supplies writeBarView.peerId, the money-transfer
     * checks, drafts and the audio track lookup.
     */
    private var remote: Int
    /**
     * Tint for the button of the popup that is currently open. accentColor is the tint for every
     * other state, as applied by PopupListener.
     */
    private val themeColor : Int
    private val accentColor : Int

    private val activity: Activity
    /**
     * Null until setDialog or restoreState runs. Code that reads it falls back to remote, false or
     * null-specific branches while it is unset.
     */
    private var dialog: Dialog? = null
    /**
     * Message under edit. It is set by onStartMsgEditLoadSuccess or restoreState and reset only by
     * cancelEdit. setDialog reads it to choose EDITING over NORMAL.
     */
    private var editMsg: MsgFromUser? = null
    private var typingUserIds: Set<Int> = LinkedHashSet()
    /**
     * Written only by updateWritebar. Many methods act only in NORMAL, for example drafts, typing
     * events, stickers and the bot keyboard.
     */
    private var state: State = State.NORMAL
    private lateinit var rootView: View
    private lateinit var writeBarView: WriteBar
    private lateinit var sendView: View
    private lateinit var writeBarDisabled: WriteBarDisabled
    private lateinit var stickersView: StickersView
    private lateinit var editInput: EditText
    private lateinit var callback: MsgSendVcCallback
    /**
     * True only while restoreDraftIfEmpty runs. It stops draft text from sending typing events and
     * stops restored special attachments from being sent at once.
     */
    private var isRestoringDraft: Boolean = false

    /**
     * Both popups are built on first use by their getOrCreate methods and then reused. Null means
     * the popup has never been opened.
     */
    private var stickersPopup: KeyboardPopup? = null
    private var botKeyboardPopup: KeyboardPopup? = null

    companion object {
        const val KEY_ATTACHMENTS = "attachments"
        const val KEY_ATTACHMENTS_IDS = "attachments_ids"
        const val KEY_BODY = "body"
        const val KEY_DIALOG = "dialog"
        const val KEY_EDIT_MSG_ID = "edit_msg_id"
        const val KEY_FWD_MESSAGES = "fwd_messages"
        const val KEY_PROFILES = "profiles"
        const val KEY_REPLY_MSG = "reply_msg"
        const val KEY_USERS = "users"

        // Token of the delayed bot keyboard show callbacks
        private val BOT_KEYBOARD_TOKEN = Any()
    }

    /**
     * themeColor is resolved from a theme attribute, while accentColor is read from resources.
     * DraftsHelper and BotKeyboardComponent are both bound to the initial remote here and are
     * rebound in switchDialog.
     */
    init {
        imEngine = engine
        this.imBridge = imBridge
        this.launcher = launcher
        remote = dialogId
        activity = ContextExt.toActivity(launcher.getContext())!!
        audioMsgPlayer = imBridge.getAudioMsgPlayer()
        draftsHelper = DraftsHelper(activity.applicationContext, remote)
        botKeyboardComponent = BotKeyboardComponent(imEngine, activity, remote)
        themeColor = VKThemeHelper.resolveColor(2130968610)
        accentColor = activity.resources.getColor(2131099950)
    }
    /**
     * Shows the bot keyboard only when the keyboard object or its show flag changed and the new
     * dialog wants it shown. Example: old (K, false) and new (K, true) count as changed, so it is
     * shown. (K, true) to (K, true) does nothing. If the soft keyboard is up, the show is deferred
     * through showBotKeyboardPopup.
     */
    private fun updateBotKeyboardForDialogChange(oldDialog: Dialog, newDialog: Dialog) {
        val oldKeyboard = oldDialog.botKeyboard
        val newKeyboard = newDialog.botKeyboard
        val value = oldDialog.shouldShowBotKeyboard()
        val value2 = newDialog.shouldShowBotKeyboard()
        val isBotKeyboardChanged = !(oldKeyboard == newKeyboard && value == value2)
        if (canShowBotKeyboard() && isBotKeyboardChanged && value2) {
            if (KeyboardController.isKeyboardVisible()) {
                showBotKeyboardPopup()
            } else {
                showBotKeyboard()
            }
        }
    }
    /**
     * Stores the new state and then toggles features. Every feature needs z, which is true only
     * for NORMAL and LEFT. Money falls back to AuthBridges when no dialog is set. Stories are also
     * refused for GROUP peers. LEFT reaches the else branch below, so the bar stays visible in
     * normal mode.
     */
    private fun updateWritebar(newState: State) {
        state = newState
        val z = listOf<State>(State.NORMAL, State.LEFT).contains(newState)
        val type = dialog?.peerType
        val z2 = type != PeerType.GROUP
        val canSend = dialog?.canSendMoney() ?: AuthBridges.get().isMoneyTransferAllowed(remote)
        val canRequest = dialog?.canRequestMoney() ?: AuthBridges.get().isMoneyTransferAllowed(remote)
        val isTypingUserIdsEmpty = typingUserIds.isEmpty()
        val isBotKeyboardAllowed = canShowBotKeyboard()
        val isPollMessagesEnabled = dialog?.canSendPoll() ?: false

        writeBarView.setStickersSuggestEnabled(z)
        writeBarView.setTypingUsers(typingUserIds, z && !isTypingUserIdsEmpty)
        writeBarView.setMoneySendAllowed(z && canSend)
        writeBarView.setMoneyRequestAllowed(z && canRequest)
        writeBarView.setGraffitiAllowed(z)
        writeBarView.setAudioMsgRecordingAllowed(z)
        writeBarView.setStoriesAllowed(z && z2)
        writeBarView.setBotKeyboardAllowed(z && isBotKeyboardAllowed)
        writeBarView.setPollAllowed(z && isPollMessagesEnabled)
        writeBarView.peerId = dialog?.id ?: remote
        stickersView.setStickersEnabled(z)
        // DISABLED, KICKED and CHANNEL clear attachments, swap the bar for the disabled
        // placeholder and hide the soft keyboard. EDITING caps the text length at the engine's
        // maximum. Every other state removes all input filters again.
        when (state) {
            MsgSendVc.State.DISABLED, MsgSendVc.State.KICKED, MsgSendVc.State.CHANNEL -> {
                writeBarView.clearAttachments()
                writeBarView.setVisibility(View.GONE)
                writeBarDisabled.setVisibility(View.VISIBLE)
                if (state == MsgSendVc.State.CHANNEL) {
                    val isLeft = dialog?.chatSettings?.isLeft ?: false
                    // Picks one of three icons: left channel, notificationsDisabledUntil below
                    // zero (a null dialog counts as 0, so not negative), or otherwise. The click
                    // matches this choice: join when left, notifications otherwise.
                    writeBarDisabled.bindWithIcon(getPlaceholderText(), if (isLeft) 2131231363 else if ((dialog?.notificationsDisabledUntil ?: 0L) < 0L) 2131232371 else 2131231850)
                    ViewGroupExt.onClick(writeBarDisabled) {
                        if (isLeft) {
                            callback.onJoinClick()
                        } else {
                            callback.onNotificationsClick()
                        }
                    }
                } else {
                    writeBarDisabled.bind(getPlaceholderText())
                    // The listener is cleared so a click handler set in an earlier CHANNEL pass no
                    // longer fires.
                    writeBarDisabled.setOnClickListener(null)
                }
                KeyboardUtils.hideKeyboard(activity)
            }
            MsgSendVc.State.EDITING -> {
                writeBarView.setVisibility(View.VISIBLE)
                writeBarDisabled.setVisibility(View.GONE)
                editInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(imEngine.getConfig().getMsgMaxLength()))
                writeBarView.setEditMode()
            }
            else -> {
                writeBarView.setVisibility(View.VISIBLE)
                writeBarDisabled.setVisibility(View.GONE)
                editInput.filters = arrayOf<InputFilter>()
                writeBarView.setNormalMode()
            }
        }
    }

    /**
     * Typing is reported only for non-empty text in NORMAL outside draft restoration. Restored
     * drafts and edit text therefore never produce a typing event.
     */
    private fun processTextChanged(text: CharSequence) {
        val isType = text.length > 0
        if (isType && !isRestoringDraft && state == State.NORMAL) {
            callback.onTyping()
        }
    }
    /**
     * Callers must set editMsg first, because onEditStarted asserts it non-null. The cursor is
     * moved to the end of the text. Forwards and the reply are added only when present, and the
     * reply needs both the message and its members.
     */
    private fun enterEditMode(text: CharSequence, attachments: MutableList<Attachment>, fwdMessageIds: MutableList<Int>, replyMessage: MsgFromUser?, replyMembers: ProfilesSimpleInfo?) {
        updateWritebar(MsgSendVc.State.EDITING)
        writeBarView.setText(text)
        editInput.requestFocus()
        editInput.setSelection(editInput.getText().length)
        for (att in attachments) {
            writeBarView.addAttachment(att)
        }
        if (!fwdMessageIds.isEmpty()) {
            writeBarView.addFwdMessages(fwdMessageIds)
        }
        if (replyMessage != null && replyMembers != null) {
            writeBarView.setReplyMessage(replyMessage, replyMembers)
        }
        KeyboardUtils.showKeyboard(editInput)
        callback.onEditStarted(editMsg!!)
    }
    private fun onMsgToReplyLoadError(error: Throwable) {
        VkTracker.logException(error)
    }
    private fun onStartMsgEditLoadError(error: Throwable) {
        VkTracker.logException(error)
    }
    /**
     * Uses the first cached message of the result, or passes null when the result holds none.
     */
    private fun onReplyMsgLoaded(ext: MsgsExt) {
        writeBarView.setReplyMessage(SparseArrayExt.values(ext.msgs.cached).firstOrNull() as MsgFromUser?, ext.profiles.toProfilesSimpleInfo())
    }
    /**
     * Any pending deferred show is cancelled first, so a 350 ms post cannot reopen the popup
     * afterwards. The stickers popup is then closed, so only one popup stays open.
     */
    private fun showBotKeyboard(action: (KeyboardPopup) -> Unit = { it.show() }) {
        handler.removeCallbacksAndMessages(BOT_KEYBOARD_TOKEN)
        val kp = getOrCreateBotKeyboardPopup()
        action(kp)
        hidePopupIfShown(stickersPopup)
    }

    /**
     * The five listed types are sent on their own as a single-attach message with the current
     * reply, after which the reply is cleared. Returning true tells sendMessage to stop and tells
     * onAttachmentSelected the attachment was consumed. It returns true even when the converter
     * yields null and nothing is sent. All other types return false.
     */
    private fun sendSpecialAttachment(attachment: Attachment): Boolean {
        var dismiss = false
        when(attachment) {
            is StickerAttachment,
            is PendingGraffitiAttachment,
            is PendingStoryAttachment,
            is GraffitiAttachment,
            is PendingAudioMessageAttachment -> {
                AppAttachToImAttachConverter.convert(attachment)?.let {
                    val replyMessage = writeBarView.getReplyMessage()
                    val replyMsgId = replyMessage?.vkId
                    callback.sendMessage(attaches = listOf(it), replyMsgId = replyMsgId)
                    writeBarView.clearReply()
                }
                writeBarView.hideStickersSuggest()
                dismiss = true
            }
        }
        return dismiss
    }

    /**
     * The return value lets onBackPressed report whether the press was consumed.
     */
    private fun hidePopupIfShown(p: KeyboardPopup?): Boolean {
        if (p != null && p.isShowing()) {
            p.dismiss()
            return true
        }
        return false
    }

    /**
     * A body made only of whitespace counts as empty, because it is trimmed first.
     */
    private fun isEmptyInput(body: String, attaches: List<Attach>, fwd: IntSet): Boolean {
        return body.trim().isEmpty() && attaches.isEmpty() && fwd.isEmpty()
    }

    /**
     * Used only for the first dialog. Unlike the change path, it shows the popup immediately,
     * whatever the soft keyboard's state.
     */
    private fun updateBotKeyboardVisibility(dialog: Dialog) {
        if (!canShowBotKeyboard()) {
            return
        }
        if (dialog.shouldShowBotKeyboard()) {
            showBotKeyboard { it.show() }
        } else {
            return
        }
    }
    /**
     * Loading the message already under edit again is ignored. The draft is saved only when
     * entering edit from normal input, so switching from one edit to another never overwrites the
     * draft with edit text. Attachments the converter cannot map are dropped by mapNotNull. The
     * reply is wrapped in a new MsgFromUser.
     */
    private fun onStartMsgEditLoadSuccess(ext: MsgsExt) {
        val msg = SparseArrayExt.values(ext.msgs.cached).firstOrNull() as MsgFromUser
        val replyMembers = ext.profiles.toProfilesSimpleInfo()
        if (editMsg == msg) return
        if (editMsg == null) {
            saveDraft()
        }
        clearInput()
        editMsg = msg
        val body = MentionsFormatter.format(msg.body)
        val attaches = msg.attachList
        val attachments = attaches.mapNotNull {
            ImAttachToAppAttachConverter.convert(it)
        }
        val fwdMessageIds = msg.nestedFwdList.map { it.vkId }
        val replyMessage = if (msg.hasReply()) MsgFromUser(msg.reply!!) else null
        this.enterEditMode(body, ArrayList(attachments), ArrayList(fwdMessageIds), replyMessage, replyMembers)
    }

    /**
     * Counts as unchanged only when the body matches and neither the old nor the new message has
     * attachments or forwards. Example: resending "hi" with the same photo is treated as changed
     * and sent as an edit. Requires editMsg, so it is called only in EDITING.
     */
    private fun isSameAsEditedMessage(body: String, attaches: List<Attach>, fwd: IntSet): Boolean {
        return editMsg!!.let {
            it.body == body && attaches.isEmpty() && it.attachList.isEmpty() && fwd.isEmpty() && it.fwdList.isEmpty()
        }
    }

    /**
     * The draft must be saved while draftsHelper still points at the old dialog. Moving
     * setDialogId ahead of saveDraft would store the old dialog's text under the new one. The new
     * dialog's draft is then restored into the cleared bar.
     */
    private fun switchDialog(aRemote: Int) {
        saveDraft()
        clearInput()

        remote = aRemote
        draftsHelper.setDialogId(aRemote)
        writeBarView.peerId = aRemote
        botKeyboardComponent.setDialogId(aRemote)
        restoreDraftIfEmpty()
    }

    private fun setUpListeners() {
        val writeBarSuggestPopupListener = MsgSendVcStickersListener(this)
        stickersView.setListener(writeBarSuggestPopupListener)
        writeBarView.setAutoSuggestPopupListener(writeBarSuggestPopupListener)
        writeBarView.setAudioMsgPlayer(audioMsgPlayer)
        writeBarView.setWriteBarListener(object : WriteBarListener() {
            override fun onAttachmentSelected(attach: Attachment): Boolean {
                // During draft restoration, picked attachments are only added to the bar, never
                // sent directly.
                return !isRestoringDraft && sendSpecialAttachment(attach)
            }
            override fun onSendClick(text: Editable) {
                sendMessage()
            }
            override fun onTextChanged(editable: Editable) {
                // The bot keyboard is allowed only while the input is empty, so the first typed
                // character closes its popup.
                writeBarView.setBotKeyboardAllowed(canShowBotKeyboard())
                if (!canShowBotKeyboard()) {
                    hidePopupIfShown(botKeyboardPopup)
                }
                processTextChanged(editable)
            }
            override fun onImeSend(text: Editable): Boolean {
                sendMessage()
                return true
            }

            override fun onAudioMsgStateChanged() {
                // Reports to the callback whether an audio track now exists for remote.
                onSendClicked()
            }

            override fun onStickersClick() {
                // The other popup is closed after a 160 ms delay while this one toggles at once.
                handler.postDelayed({ hidePopupIfShown(botKeyboardPopup) }, 160L)
                getOrCreateStickersPopup().toggle()
            }
            override fun onBotKeyboardClick() {
                // Passes true when the popup is about to open, meaning it is not built yet or is
                // currently hidden.
                callback.onBotKeyboardClick(remote, botKeyboardPopup?.let{!it.isShowing()} ?: true)
                handler.postDelayed({ hidePopupIfShown(stickersPopup) }, 160L)
                getOrCreateBotKeyboardPopup().toggle()
            }
            override fun onMenuClick() {
                callback.onMenuClick()
            }
        })
        // Tapping the input closes both popups before the soft keyboard is brought up.
        val onInputClick: (v: View) -> Unit = fun (view: View) {
            hidePopupIfShown(stickersPopup)
            hidePopupIfShown(botKeyboardPopup)
            KeyboardUtils.showKeyboard(view)
        }
        ViewGroupExt.onClick(editInput, onInputClick)
    }
    /**
     * Builds one outgoing message from the bar, or ends an edit when the edited message is emptied
     * or unchanged.
     */
    private fun sendMessage() {
        val attachments = writeBarView.getAttachments()
        for (attachment in attachments) {
            // Any special attachment in the bar short-circuits the whole send: it goes out alone,
            // and the text and other attachments stay in the bar.
            if (sendSpecialAttachment(attachment)) return
        }
        // Mentions are turned back to raw form before trimming, so the sent text matches what
        // isEmptyInput and isSameAsEditedMessage compare.
        val body = MentionsFormatter.unformat(editInput.getEditableText()).trim()
        val attaches = attachments.asSequence()
                .filter { it !is FwdMessagesAttachment }
                .map { AppAttachToImAttachConverter.convert(it) }
                .filterNotNull()
                .toList()
        // Ids from every FwdMessagesAttachment are merged into one set, so duplicates collapse.
        // Non-forward attachments that convert to null are left out of attaches.
        val fwds: IntSet = IntCollectionExt.toIntArraySet(attachments.filterIsInstance(FwdMessagesAttachment::class.java)
                .flatMap { it.fwdMsgIds })
        val replyMsgId = writeBarView.getReplyMessage()?.vkId

        // This runs before the editing checks, so onAttachSent also fires when the edit ends in a
        // delete or a cancel.
        attachments.asSequence().filter { it !is FwdMessagesAttachment }.forEach {
            attach -> callback.onAttachSent(AppAttachToImAttachConverter.convert(attach))
        }

        if (state == State.EDITING) {
            // Emptying an edited message deletes it. The edit ends (the input cleared) only in the
            // delete callback.
            if (isEmptyInput(body, attaches, fwds)) {
                callback.deleteMsg(editMsg, { cancelEdit() })
                return
            }
            if (isSameAsEditedMessage(body, attaches, fwds)) {
                cancelEdit()
                return
            }
        }
        // msgId 0 marks a new message; otherwise it is the edited message's local id. cancelEdit
        // afterwards returns to NORMAL and does nothing if the state is already NORMAL.
        clearInput()
        callback.sendMessage(attaches = attaches, replyMsgId = replyMsgId, fwdMsgIds = fwds, msgId = editMsg?.localId ?: 0, text = body)
        cancelEdit()
    }

    private fun showBotKeyboardPopup() {
        // Schedules the show 350 ms ahead on the uptime clock, tagged with the token so
        // showBotKeyboard or onDestroy can cancel it.
        handler.postAtTime({ showBotKeyboard() }, BOT_KEYBOARD_TOKEN, SystemClock.uptimeMillis() + 350L)
    }
    /**
     * Built once and cached. Buttons with empty text send nothing. The height is asked for on
     * demand from the current dialog's keyboard and is 0 without one; setDialog calls updateHeight
     * after each dialog change.
     */
    private fun getOrCreateBotKeyboardPopup(): KeyboardPopup {
        botKeyboardPopup?.let { return it }

        val keyboardCb = object: BotKeyboardComponent.Callback {
            override fun onButtonClick(text: String, payload: String) {
                if (text.isEmpty()) return
                callback.sendMessage(text = text, payload = payload, source = MsgSendSource.BOT_KEYBOARD)
            }
        }
        botKeyboardComponent.setCallback(keyboardCb)
        val kView = botKeyboardComponent.createView(activity, writeBarView, Bundle.EMPTY)

        val listener = object: HeightProvider {
            override fun getHeight(): Int {
                val keyboard = dialog?.botKeyboard
                return if (keyboard == null)  0 else BotKeyboardDimensionsCalculator.calculateHeight(activity, keyboard)
            }
        }
        val popup = KeyboardPopup(activity, rootView, kView, false, listener)
        popup.setListener(popupListener)
        botKeyboardPopup =  popup
        return popup
    }
    /**
     * Anchored to the emoji button of the write bar with zero offset, and shares popupListener
     * with the bot keyboard popup for icon tinting.
     */
    private fun getOrCreateStickersPopup(): KeyboardPopup {
        stickersPopup?.let { return it }
        val popup = KeyboardPopup(activity, rootView, stickersView)
        popup.setAnchor(writeBarView.getEmojiAnchor(), 0)
        popup.setListener(popupListener)
        stickersPopup = popup
        return popup
    }

    /**
     * Stores the unformatted body, attachments and reply under the dialog id currently set in
     * draftsHelper. The event is logged only when save reports true.
     */
    private fun saveDraft() {
        val draft = DraftsHelper.Draft(
                body = MentionsFormatter.unformat(editInput.getText()),
                attaches = writeBarView.getAttachments(),
                replyMessage = writeBarView.getReplyMessage(),
                replyMessageMembers = writeBarView.getReplyMsgMembers()
        )
        if (draftsHelper.save(draft))
            VkTracker.logEvent("IM.SAVE_DRAFT")
    }
    /**
     * The flag wraps the whole restore, so listeners fired by setText and addAttachment see it
     * set.
     */
    private fun restoreDraftIfEmpty() {
        isRestoringDraft = true
        if (tryRestoreDraft())
            VkTracker.logEvent("IM.RESTORE_DRAFT")

        isRestoringDraft = false
    }
    private fun tryRestoreDraft(): Boolean {
        // Restores only into a bar with no text and no attachments, so typed input is never
        // overwritten. A missing draft returns false.
        if (writeBarView.getAttachments().isEmpty() && writeBarView.getText().isEmpty()) {
            val draft = draftsHelper.load() ?: return false

            writeBarView.setText(MentionsFormatter.format(draft.body))
            editInput.setSelection(editInput.getText().length)
            for (attach in draft.attaches) {
                writeBarView.addAttachment(attach)
            }
            writeBarView.setReplyMessage(draft.replyMessage, draft.replyMessageMembers)
            return true
        }
        return false
    }
    /**
     * For CHANNEL, having left the channel takes precedence over disabled notifications. For other
     * states the text follows writePermission, and null, DISABLED_UNKNOWN and any unlisted value
     * share one string.
     */
    private fun getPlaceholderText(): String {
        val context     = activity.applicationContext
        val inCurrentYear = dialog?.isNotificationsDisabled(TimeProvider.currentTime()) ?: false

        if (state === State.CHANNEL) {
            val n = dialog?.chatSettings
            val resId = if (n != null && n.isLeft) 2131824346 else if (inCurrentYear) 2131824079 else 2131824080
            return context.getString(resId)
        } else {
            val permission = dialog?.writePermission
            val resId = when (permission) {
                null -> 2131824355
                WritePermission.DISABLED_SENDER_KICKED -> 2131824353
                WritePermission.DISABLED_SENDER_LEFT -> 2131824354
                WritePermission.DISABLED_SENDER_FORBIDDEN -> 2131824352
                WritePermission.DISABLED_RECEIVER_ACCESS_DENIED -> 2131824347
                WritePermission.DISABLED_RECEIVER_PRIVACY_SETTINGS -> 2131824351
                WritePermission.DISABLED_RECEIVER_PERMISSION_REQUIRED -> 2131824350
                WritePermission.DISABLED_UNKNOWN -> 2131824355
                WritePermission.DISABLED_RECEIVER_MSG_NOT_ENABLED -> 2131824349
                WritePermission.DISABLED_RECEIVER_DELETED -> 2131824348
                else -> 2131824355
            }
            return context.getString(resId)
        }
    }
    private fun onSendClicked() {
        val track = AudioMessageUtils.get().findTrack(remote)
        callback.onAudioMsgChanged(track != null)
    }

    /**
     * True only in NORMAL, with an empty input, when the component accepts the current dialog
     * (which may be null).
     */
    private fun canShowBotKeyboard(): Boolean {
        return state == State.NORMAL && editInput.getText().isEmpty() && botKeyboardComponent.canShowKeyboard(dialog)
    }
    override fun onShow() {
        // Drafts are restored only in NORMAL, so an edit in progress is not mixed with draft
        // content.
        if (state === State.NORMAL) {
            restoreDraftIfEmpty()
        }
        writeBarView.onResume(activity)
        onSendClicked()
    }
    override fun setTypingUserId(typingUserId: Int) {
        // Replaces the whole set with this one id.
        this.typingUserIds = setOf(typingUserId)
        updateWritebar(state)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        val profileUid = intent?.getIntExtra(NavigatorKeys.DIALOG_ID,0) ?:0
        val selectedUids: ArrayList<Int> = intent?.getBundleExtra(NavigatorKeys.ARGUMENTS)?.getIntegerArrayList(NavigatorKeys.FWD_MSG_IDS) ?: ArrayList<Int>()
        // Request codes above 10000 belong to the write bar. For a forward result, only resultCode
        // -1 with data is handled, and dialog id 0 aborts. If the chosen dialog is the current one
        // and ids were picked, they are added here; otherwise a new forward screen opens for the
        // chosen dialog.
        if (requestCode > 10000) {
            writeBarView.onActivityResult(requestCode, resultCode, intent)
        } else if (requestCode == ImRequestCodes.forwardRequestCode()) {
            if (resultCode == -1 && intent != null) {
                if (profileUid == 0) return
                if (profileUid == remote && !selectedUids.isEmpty()) {
                    writeBarView.addFwdMessages(ArrayList<Int>(selectedUids))
                } else {
                    imBridge.getNavigator().newForward().setDialogId(profileUid).setMsgIds(selectedUids).open(activity)
                }
            }
        }
    }

    /**
     * The dialog is switched first, so the arguments land in the new dialog's input after its
     * draft. A nested ARGUMENTS bundle is applied recursively with the same id; remote already
     * matches, so it does not switch again. Of a news entry, only its first attachment is added,
     * and an entry without attachments adds nothing.
     */
    override fun applyArguments(vc_remote: Int, arguments: Bundle?) {
        if (remote != vc_remote) {
            switchDialog(vc_remote)
        }
        if (arguments == null) return
        if (arguments.containsKey(NavigatorKeys.FWD_MSG_IDS)) {
            val list = arguments.getIntegerArrayList(NavigatorKeys.FWD_MSG_IDS)
            if (!list.isEmpty()) {
                writeBarView.addFwdMessages(list)
            }
        }
        if (arguments.containsKey(NavigatorKeys.NEWS_ENTRY)) {
            val att = (arguments.getParcelable<Parcelable>(NavigatorKeys.NEWS_ENTRY) as? NewsEntry)?.let {
                it as? WithAttachments
            }?.getAttachments()?.getOrNull(0)
            att?.let {
                writeBarView.addAttachment(it)
            }
        }
        if (arguments.containsKey(NavigatorKeys.PHOTOS)) {
            arguments.getStringArrayList(NavigatorKeys.PHOTOS)!!.forEach{
                writeBarView.addAttachment(PendingPhotoAttachment(it))
            }
        }
        if (arguments.containsKey(NavigatorKeys.TEXT)) {
            val text = arguments.getString(NavigatorKeys.TEXT)
            writeBarView.setText(text)
        }
        if (arguments.containsKey(NavigatorKeys.ATTACHMENTS)) {
            val attachments = arguments.getParcelableArray(NavigatorKeys.ATTACHMENTS)!!
            attachments.forEach {
                writeBarView.addAttachment(it as Attachment)
            }
        }
        if (arguments.containsKey(NavigatorKeys.DIALOG_EXT)) {
            val dialogExt = arguments.getParcelable<DialogExt>(NavigatorKeys.DIALOG_EXT)
            dialogExt?.let {
                setDialog(it.dialog)
            }
        }
        if (arguments.containsKey(NavigatorKeys.ARGUMENTS)) {
            applyArguments(vc_remote,arguments.getBundle(NavigatorKeys.ARGUMENTS))
        }
    }

    /**
     * The channel check comes first, so a channel gets CHANNEL even when writing is enabled. An
     * enabled dialog becomes NORMAL or EDITING depending on editMsg. The first dialog ever set
     * uses the plain visibility check, and later ones compare against the previous dialog.
     */
    override fun setDialog(newDialog: Dialog) {
        val oldDialog = dialog
        dialog = newDialog

        val permission = newDialog.writePermission
        val action = newDialog.chatSettings

        val newState = when {
            action?.isChannel() ?:false  -> MsgSendVc.State.CHANNEL
            permission == WritePermission.ENABLED -> if (editMsg === null) {
                MsgSendVc.State.NORMAL
            } else {
                MsgSendVc.State.EDITING
            }
            permission == WritePermission.DISABLED_SENDER_LEFT -> MsgSendVc.State.LEFT
            permission == WritePermission.DISABLED_SENDER_KICKED -> MsgSendVc.State.KICKED
            else -> MsgSendVc.State.DISABLED
        }
        updateWritebar(newState)
        botKeyboardComponent.setDialog(newDialog)
        botKeyboardPopup?.updateHeight()
        if (oldDialog === null) {
            updateBotKeyboardVisibility(newDialog)
        } else {
            updateBotKeyboardForDialogChange(oldDialog, newDialog)
        }
    }

    override fun onMessageReplyRequested(msg: Msg?) {
        // A null or deleted message clears the reply and skips the load.
        if (msg === null || msg.isDeleted()) {
            writeBarView.setReplyMessage(null as? MsgFromUser, null as? ProfilesSimpleInfo)
            return
        }

        // The reply is loaded from the cache by local id. The result reaches onReplyMsgLoaded and
        // the subscription joins disposables.
        val cmd = MsgGetByIdExtCmd(MsgIdType.LOCAL_ID, msg.localId, Source.CACHE)
        imEngine.submitWithCancelOnDispose(cmd).subscribe({ msgExt: MsgsExt ->
            onReplyMsgLoaded(msgExt)
        }, {
            onMsgToReplyLoadError(it)
        }).let {
            RxExtensions.addTo(it, disposables)
        }

    }

    override fun startMsgEdit(msg: MsgFromUser) {
        // Edit mode starts only after the cached message and its profiles load. On error, the
        // exception is only logged and the state is left unchanged.
        val cmd = MsgGetByIdExtCmd(MsgIdType.LOCAL_ID, msg.localId, Source.CACHE)
        imEngine.submitWithCancelOnDispose(cmd).subscribe({ msgExt: MsgsExt ->
            onStartMsgEditLoadSuccess(msgExt)
        }, {
            onStartMsgEditLoadError(it)
        }).let {
            RxExtensions.addTo(it, disposables)
        }
    }

    override fun attach(aCallback: MsgSendVcCallback, aRootView: View, bundle: Bundle?) {
        // callback and rootView must be set before any other use. The layout is inflated into
        // write_bar_ext before the bar's views are looked up. The feature toggles here apply until
        // a dialog arrives.
        callback = aCallback
        rootView = aRootView

        audioMsgPlayer.attach(activity)

        val writeBarParent = aRootView.findViewById<ViewGroup>(R.id.write_bar_ext)
        LayoutInflater.from(aRootView.context).inflate(2131493309, writeBarParent, true)

        writeBarDisabled = aRootView.findViewById<View>(R.id.write_bar_disabled) as WriteBarDisabled
        writeBarView = aRootView.findViewById<View>(R.id.write_bar) as WriteBar

        sendView = writeBarView.findViewById(R.id.writebar_send)
        editInput = writeBarView.findViewById<View>(R.id.write_messages_edit) as EditText
        writeBarView.peerId = remote
        writeBarView.setFragment(callback.getFragment())

        writeBarView.setResultFragment(callback.getResultFragment())
        writeBarView.setAllowAutoUpload(false)

        writeBarView.setMoneySendAllowed(AuthBridges.get().isMoneyTransferAllowed(remote))
        writeBarView.setMoneyRequestAllowed(AuthBridges.get().isMoneyTransferAllowed(remote))
        writeBarView.setGraffitiAllowed(true)
        writeBarView.setAudioMsgRecordingAllowed(true)

        writeBarView.setMoneyTransferOptions(false, AuthBridges.get().isMoneyTransferEnabled())
        writeBarView.onAttach(activity)
        editInput.setImeOptions(268435456)
        // stickersView must exist before applyArguments, because a DIALOG_EXT argument leads
        // through setDialog to updateWritebar, which touches it. Listeners are installed last, so
        // text set from the bundle does not reach them.
        stickersView = StickersView(aRootView.context)

        applyArguments(remote, bundle)

        setUpListeners()
    }

    override fun setTypingUsers(userIds: Set<Int>) {
        // Copies the given ids into a new ArraySet before rebuilding the bar.
        this.typingUserIds = ArraySet(userIds)
        updateWritebar(state)
    }

    override fun onPause() {
        // Only normal input is saved as a draft, so edit text never replaces it.
        if (state === State.NORMAL) {
            saveDraft()
        }
        writeBarView.onPause(activity)
    }

    override fun showStickers(position: Int) {
        // Ignored outside NORMAL. The bot keyboard popup is dismissed first so the two never
        // overlap.
        if (state == State.NORMAL) {
            botKeyboardPopup?.dismiss()
            getOrCreateStickersPopup().show()
            stickersView.openTab(position)
        }
    }

    /**
     * The dialog and typing users are always saved; edit data only in EDITING. Only the first
     * FwdMessagesAttachment's ids are kept. Attachment local ids go into a parallel list in the
     * same order, which restoreState reapplies by index.
     */
    override fun saveState(outState: Bundle) {
        outState.putParcelable(KEY_DIALOG, dialog)
        outState.putIntegerArrayList(KEY_USERS, ArrayList<Int>(this.typingUserIds))
        if (state !== State.EDITING) return
        val attachments = writeBarView.getAttachments()
        val checkinfo = attachments.filterIsInstance(FwdMessagesAttachment::class.java).firstOrNull()
        val fwdMessages = checkinfo?.fwdMsgIds ?: listOf()
        outState.putIntegerArrayList(KEY_FWD_MESSAGES, ArrayList<Int>(fwdMessages))
        outState.putParcelable(KEY_EDIT_MSG_ID, editMsg)
        outState.putString(KEY_BODY, MentionsFormatter.unformat(writeBarView.getText()))
        outState.putParcelableArrayList(KEY_ATTACHMENTS, writeBarView.getAttachments())
        outState.putIntegerArrayList(KEY_ATTACHMENTS_IDS, ArrayList<Int>(writeBarView.getAttachments().map { it.getLocalId() })
        )
        outState.putParcelable(KEY_REPLY_MSG, writeBarView.getReplyMessage())
        outState.putParcelable(KEY_PROFILES, writeBarView.getReplyMsgMembers())
    }
    override fun onDestroy() {
        isRestoringDraft = false
        // A null token removes every pending post, including the delayed popup hides and the
        // deferred bot keyboard show.
        handler.removeCallbacksAndMessages(null)
        audioMsgPlayer.release()
        botKeyboardComponent.destroy()
        disposables.dispose()
    }
    override fun restoreState(savedInstanceState: Bundle?) {
        // Does nothing without a saved dialog. Only the dialog and typing users are set here,
        // without calling updateWritebar. Edit mode is rebuilt only when an edited message was
        // saved, with each attachment's local id reset from the parallel list.
        if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_DIALOG)) {
            return
        }
        dialog = savedInstanceState.getParcelable<Dialog>(KEY_DIALOG)
        typingUserIds = ArraySet(savedInstanceState.getIntegerArrayList(KEY_USERS))
        if (savedInstanceState.get(KEY_EDIT_MSG_ID) == null) {
            return
        }

        editMsg = savedInstanceState.getParcelable<MsgFromUser>(KEY_EDIT_MSG_ID)
        val attachments = savedInstanceState.getParcelableArrayList<Attachment>(KEY_ATTACHMENTS)
        val idsForAttach = savedInstanceState.getIntegerArrayList(KEY_ATTACHMENTS_IDS)
        for (i in 0 until attachments.size) {
            val attachment = attachments[i]
            val id = idsForAttach[i]
            attachment.setLocalId(id)
        }
        this.enterEditMode(MentionsFormatter
                .format(savedInstanceState.getString(KEY_BODY)),
                attachments,
                savedInstanceState.getIntegerArrayList(KEY_FWD_MESSAGES),
                savedInstanceState.getParcelable(KEY_REPLY_MSG),
                savedInstanceState.getParcelable(KEY_PROFILES))
    }

    /**
     * Does nothing in NORMAL. editMsg is cleared before the input, and the draft saved when the
     * edit began is restored before the bar returns to normal mode.
     */
    override fun cancelEdit() {
        if (state == State.NORMAL) return
        editMsg = null
        clearInput()
        restoreDraftIfEmpty()
        updateWritebar(State.NORMAL)
        callback.onEditCancelled()
    }
    override fun onBackPressed(): Boolean {
        writeBarView.dismissPopups()
        // Because of the short-circuit, one press dismisses only one popup, checking stickers
        // first; true means the press was consumed.
        return hidePopupIfShown(stickersPopup) ||  hidePopupIfShown(botKeyboardPopup)
    }

    override fun hidePopups() {
        hidePopupIfShown(stickersPopup)
        hidePopupIfShown(botKeyboardPopup)
        writeBarView.dismissPopups()
    }

    override fun hideBotKeyboard() {
        // Also disables the button. The next text change or updateWritebar pass sets it again from
        // canShowBotKeyboard.
        botKeyboardPopup?.dismiss()
        writeBarView.setBotKeyboardAllowed(false)
    }

    override fun clearInput() {
        // Clears text, attachments and the reply only; editMsg and state are left unchanged.
        writeBarView.setText("")
        writeBarView.clearAttachments()
        writeBarView.clearReply()
    }

    override fun isDraftRestoring(): Boolean {
        return isRestoringDraft
    }

    /**
     * NORMAL and LEFT keep input features. EDITING, KICKED, CHANNEL and DISABLED turn them off.
     * KICKED, CHANNEL and DISABLED also hide the bar behind the placeholder.
     */
    enum class State { NORMAL, EDITING, KICKED, LEFT, CHANNEL, DISABLED }

    /**
     * Tints the button of the shown popup with themeColor and the other button with accentColor.
     * Dismissal resets the dismissed popup's button to accentColor and closes the write bar's own
     * popups.
     */
    inner class PopupListener : KeyboardPopupListener {
        override fun onDismissed(popup: KeyboardPopup) {
            if (stickersPopup == popup) {
                writeBarView.setButtonIcon(R.id.stickers_emoji, 2131232168, accentColor)
            }

            if (botKeyboardPopup == popup) {
                writeBarView.setButtonIcon(R.id.bot_keyboard, 2131231656, accentColor)
            }

            writeBarView.dismissPopups()
        }

       override fun onShown(show: Boolean, popup: KeyboardPopup) {
            if (stickersPopup == popup) {
                writeBarView.setButtonIcon(R.id.stickers_emoji, 2131232168, themeColor)
                writeBarView.setButtonIcon(R.id.bot_keyboard, 2131231656, accentColor)
            } else if (botKeyboardPopup == popup) {
                writeBarView.setButtonIcon(R.id.stickers_emoji, 2131232168, accentColor)
                writeBarView.setButtonIcon(R.id.bot_keyboard, 2131231656, themeColor)
            }
        }
    }
}
