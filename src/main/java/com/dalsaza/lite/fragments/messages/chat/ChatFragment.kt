/*
 * Builds a chat screen from three parts that share one dialog id: MsgListComponent for the
 * messages, MsgSendVc for the composer and ChatHeader for the top bar. The b override builds all
 * three from the arguments. onCreateView attaches their views, switches the list to the dialog and
 * subscribes to the dialog's data, which keeps dialog and the composer current. Lifecycle calls
 * are forwarded to each part, and the callbacks route list actions to the composer and composer
 * actions back to the list.
 */
package com.dalsaza.lite.fragments.messages.chat

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.fragments.messages.b.MsgViewFragment
import com.dalsaza.lite.fragments.messages.chat.vc.MsgSendVc
import com.dalsaza.lite.im.ImEngineProvider
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.internal.api_commands.messages.MessagesSetActivityApiCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.collection.IntSet
import com.vk.core.fragments.BaseFragment
import com.vk.im.ui.bridges.ImUiBridgeProvider
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.MsgListComponentCallback
import com.vk.im.ui.components.msg_list.MsgListComponentConfig
import com.vk.im.ui.components.viewcontrollers.msg_send.MsgSendVcCallback
import com.vk.navigation.ActivityLauncherFactory
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * A dialog's chat: its message list above its composer. Its arguments: the dialog's id, and what the composer
 * takes at the start (e.g. messages to forward). A tap on a nested or pinned message opens it on its own.
 */
class ChatFragment : BaseFragment(), MsgListComponentCallback, MsgSendVcCallback {

    /**
     * Engine and bridge are taken from their providers once per fragment instance.
     */
    private val engine = ImEngineProvider.get()
    private val bridge = ImUiBridgeProvider.get()
    /**
     * dialogId is 0 until b reads the argument. dialog starts as a bare DialogExt and is replaced
     * each time the dialog loads or changes.
     */
    private var dialogId = 0
    private var dialog = DialogExt(0)
    private lateinit var msgList: MsgListComponent
    private lateinit var msgSendVc: MsgSendVc
    private lateinit var header: ChatHeader
    private var selectionView: TextView? = null
    /**
     * Time of the last typing notice sent. The starting 0 lets the first keystroke send one.
     */
    private var lastTypingMillis = 0L

    override fun b(savedInstanceState: Bundle?) {
        super.b(savedInstanceState)
        // Requires the NavigatorKeys.DIALOG_ID argument; without arguments the !! throws.
        dialogId = arguments!!.getInt(NavigatorKeys.DIALOG_ID)
        dialog = DialogExt(dialogId)
        // One launcher, made for this fragment, is given to both the list and the composer.
        val launcher = ActivityLauncherFactory.create(this)
        msgList = MsgListComponent(MsgListComponentConfig.Builder()
            .withLauncher(launcher)
            .withImEngine(engine)
            .withImBridge(bridge)
            .withAudioPlayer(bridge.audioPlayer())
            .withAudioMsgPlayer(bridge.audioMsgPlayer())
            .build())
        msgList.setCallback(this)
        msgSendVc = MsgSendVc(engine, bridge, launcher, dialogId)
        // The header receives three handlers: one for pinned-message taps, one that clears the
        // list's selection, and one that clears it and reloads the list from cache.
        header = ChatHeader(requireContext(), engine, dialogId, ::onPinnedMsgClick, { msgList.clearSelection() }) {
            msgList.clearSelection()
            msgList.refreshAllViaCache(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_im_chat, container, false)
        selectionView = root.findViewById(R.id.chat_selection)
        header.createView(root)
        val listContainer = root.findViewById<ViewGroup>(R.id.chat_msg_list)
        listContainer.addView(msgList.createView(inflater, listContainer, null, savedInstanceState))
        msgSendVc.attach(this, root, arguments)
        msgSendVc.restoreState(savedInstanceState)
        msgList.switchDialog(dialogId)
        // The first value is the dialog that DialogsGetByIdCmd fetches with Source.ACTUAL, and
        // later values come from every OnDialogUpdateEvent. Events about other dialogs change
        // nothing, because get(dialogId) is null for them. Errors go to the list's view
        // controller, and the disposable is handed to msgList.
        engine.submitSingle(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.ACTUAL, true, this))).toObservable()
            // then the dialog as it changes (the user leaves, is removed, comes back): the composer follows it
            .mergeWith(engine.observeEvents().ofType(OnDialogUpdateEvent::class.java).map { it.dialogs })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dialogs ->
                dialogs.get(dialogId)?.let {
                    // The profiles are left empty; only the dialog itself is kept.
                    dialog = DialogExt(it, ProfilesInfo())
                    msgSendVc.setDialog(it)
                }
            }, { msgList.getViewController()?.showError(it) })
            .let { msgList.addDisposable(it) }
        return root
    }

    override fun onStart() {
        super.onStart()
        // onStop mirrors this order, except that the composer pauses before the list and header
        // stop.
        msgList.onStart()
        header.onStart()
        msgSendVc.onShow()
        ImEngineProvider.onScreenStarted()
    }

    override fun onStop() {
        super.onStop()
        msgSendVc.onPause()
        msgList.onStop()
        header.onStop()
        ImEngineProvider.onScreenStopped()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the composer's state is saved here; the list and header save nothing.
        msgSendVc.saveState(outState)
    }

    /**
     * The A_ override destroys only the list and header views. The composer is released in
     * onDestroyed.
     */
    override fun A_() {
        msgList.destroyView()
        header.destroyView()
    }

    override fun onDestroyed() {
        msgList.destroy()
        header.destroy()
        msgSendVc.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the composer, whatever the request code.
        msgSendVc.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The composer decides whether the back press is consumed.
     */
    override fun onBackPressed(): Boolean = msgSendVc.onBackPressed()

    /** A message shown on its own: 1 a pinned one, 2 a nested one. */
    private fun openMsgView(type: Int, msg: android.os.Parcelable) {
        // The last loaded dialog goes along as DIALOG_EXT. If nothing has loaded yet, that is the
        // bare DialogExt.
        Navigator(MsgViewFragment::class.java, Bundle().apply {
            putInt("type", type)
            putParcelable("msg", msg)
            putParcelable(NavigatorKeys.DIALOG_EXT, dialog)
        }).open(activity)
    }

    /** A tap on the dialog's pinned message (the chat's banner hands it here). */
    fun onPinnedMsgClick(msg: PinnedMsg) = openMsgView(1, msg)

    // the message list

    override fun onMsgClick(msg: MsgFromUser) = msgList.onMsgLongClick(msg)

    override fun onMsgSelectionChanged(msgs: List<Msg>) {
        // Hidden when nothing is selected. Otherwise the plural string shows the count, for
        // example 3 selected messages, and the header gets the same selection.
        selectionView?.visibility = if (msgs.isEmpty()) View.GONE else View.VISIBLE
        selectionView?.text = resources.getQuantityString(R.plurals.chat_selected_msgs, msgs.size, msgs.size)
        header.setSelection(msgs)
    }

    override fun onQuit(historyRefreshRequired: Boolean) {}

    override fun onMsgAttachClick(msg: Msg, holder: WithUserContent, attach: Attach) = bridge.im().openAttach(requireContext(), attach, holder)

    override fun onNestedMsgClick(msg: NestedMsg, profiles: ProfilesInfo) = openMsgView(2, msg)

    override fun canEditMsgs(): Boolean = true

    override fun onMsgReply(msg: Msg) = msgSendVc.onMessageReplyRequested(msg)

    override fun onMsgEdit(msg: MsgFromUser) = msgSendVc.startMsgEdit(msg)

    override fun onMemberClick(member: Member) = bridge.users().openProfile(requireContext(), member.id)

    // the composer

    override fun sendMessage(text: String, attaches: List<Attach>, replyMsgId: Int?, fwdMsgIds: IntSet, msgId: Int, payload: String, source: MsgSendSource) {
        // The empty Consumer and Action ignore the send's result and completion. A positive msgId
        // also ends the list's edit mode.
        msgList.sendMsg(msgId, text, payload, attaches, fwdMsgIds, replyMsgId, source, Consumer { }, Action { })
        if (msgId > 0) msgList.onMsgEditDone()
    }

    override fun deleteMsg(msg: MsgFromUser?, onDeleted: () -> Unit) {
        // onDeleted runs even when msg is null.
        msg?.let { msgList.deleteMsg(it.localId, false) }
        onDeleted()
    }

    /** The user types: the dialog hears of it, once in [TYPING_PERIOD]. */
    override fun onTyping() {
        // Keystrokes at t, t+3000 and t+6000 send notices only at t and t+6000, because 3000 is
        // below TYPING_PERIOD and 6000 is not.
        val now = System.currentTimeMillis()
        if (now - lastTypingMillis < TYPING_PERIOD) return
        lastTypingMillis = now
        // The id is read once into a local, so the command sends the dialog id as it was at this
        // keystroke.
        val id = dialogId
        engine.submit(object : BaseImEngineCmd<Unit>() {
            // Sends the "typing" activity for the dialog through the engine's API manager. The
            // result is not used.
            override fun onExecute(env: com.vk.im.engine.ImEnvironment) = env.apiManager.execute(MessagesSetActivityApiCmd(id, "typing"))
        })
    }

    override fun onEditStarted(msg: MsgFromUser) = msgList.startMsgEdit(msg)

    override fun onEditCancelled() = msgList.onMsgEditDone()

    override fun onAttachSent(attach: Attach?) {}

    override fun onAudioMsgChanged(hasAudioMsg: Boolean) {}

    override fun onBotKeyboardClick(dialogId: Int, isOpening: Boolean) {}

    override fun onMenuClick() {}

    /** A channel's closed composer: join (when left) as the header menu's return, notifications on or off as its menu. */
    override fun onJoinClick() = header.info.returnToDialog()

    /**
     * Passes the dialog's current disabled state, checked at the current time, as the new enabled
     * value, so the call flips it. A dialog with notifications disabled now gets true.
     */
    override fun onNotificationsClick() = header.info.setNotificationsEnabled(dialog.dialog.isNotificationsDisabled(System.currentTimeMillis()))

    override fun getFragment(): Fragment = this

    override fun getResultFragment(): Fragment = this

    private companion object {
        /**
         * Minimum gap, in milliseconds, between typing notices, compared against
         * System.currentTimeMillis in onTyping.
         */
        const val TYPING_PERIOD = 5000L
    }
}
