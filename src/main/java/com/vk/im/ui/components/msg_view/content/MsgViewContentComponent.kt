/*
 * Shows one user message through a MsgListVc as a one-message history. render needs both the view
 * controller and the message and is called from bind and from onCreateView, so either may come
 * first, and nothing is drawn until both are present. onDestroyView drops the view controller, but
 * the message stays and is drawn again when a new view is made. Sharing turns messages into
 * forward data and opens the forward picker through the bridge's forwarder.
 */
package com.vk.im.ui.components.msg_view.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.bridges.ImUiBridge
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener
import com.vk.navigation.ActivityLauncher
import com.vk.stickers.Stickers

/**
 * One message shown on its own, in the rows of a message list: its text, attaches and nested messages. Its
 * taps go to [callback]; sharing it picks a dialog to forward it to, through the host's bridge.
 */
class MsgViewContentComponent(
    private val context: Context,
    private val engine: ImEngine,
    private val bridge: ImUiBridge,
    private val launcher: ActivityLauncher,
    private val audioPlayer: AudioPlayer,
    private val audioMsgPlayer: AudioMsgPlayer,
    private val spanClickListener: OnSpanClickListener,
    private val spanLongPressListener: OnSpanLongPressListener,
    stickerStyler: Stickers.Styler
) : Component() {

    private var callback: MsgViewContentComponentCallback? = null
    private var vc: MsgListVc? = null
    private var msg: MsgFromUser? = null

    fun setCallback(callback: MsgViewContentComponentCallback?) {
        this.callback = callback
    }

    fun callback(): MsgViewContentComponentCallback? = callback

    fun engine(): ImEngine = engine

    fun context(): Context = context

    fun audioPlayer(): AudioPlayer = audioPlayer

    fun audioMsgPlayer(): AudioMsgPlayer = audioMsgPlayer

    /** The module that shares a message out of the view: this component, through the host's bridge. */
    fun uiModule(): MsgViewContentComponent = this

    fun bridge(): MsgViewContentComponent = this

    /**
     * Builds the forward payload with the bridge's forwarder, and share then opens the picker with
     * that payload.
     */
    fun shareContent(msgs: List<Msg>): Bundle = bridge.getForwarder().createForwardData(msgs)

    /** Opens the pick of a dialog to forward to; the pick comes back to the host screen. */
    fun share(context: Context, content: Bundle) = bridge.getForwarder().openForward(launcher, content)

    fun bind(msg: MsgFromUser, dialog: DialogExt) {
        this.msg = msg
        render()
    }

    private fun render() {
        // If either one is missing, the other call renders later.
        val vc = vc ?: return
        val msg = msg ?: return
        vc.setCurrentMember(engine.currentMember)
        // Each render builds fresh entries from this message alone, with a read-till of 0.
        vc.setEntries(this, AdapterEntryList.create(MsgHistory(listOf(msg)), 0))
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        val vc = MsgListVc(inflater, parent, true, true)
        this.vc = vc
        vc.setCallback(VcCallbackImpl(this))
        vc.setOnSpanClickListener(spanClickListener)
        vc.setOnSpanLongPressListener(spanLongPressListener)
        render()
        return vc.getRootView()
    }

    fun onScrollRequested() {
        vc?.scrollToBottom()
    }

    /** The message is taken off the view. */
    fun hideMsg() {
        // Sets an empty entry list but keeps the msg field, so a later render shows the message
        // again.
        vc?.setEntries(this, AdapterEntryList())
    }

    override fun onDestroyView() {
        // vc is cleared after destroy so that render and the other calls skip it until
        // onCreateView runs again.
        vc?.destroy()
        vc = null
    }
}
