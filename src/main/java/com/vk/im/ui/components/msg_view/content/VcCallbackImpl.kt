/*
 * Connects the message-list view controller's callback interface to one message-content component.
 * List-only events throw. Visibility, upload cancels and sticker updates become engine commands.
 * Clicks are passed to the component's optional callback, and audio events drive the component's
 * two players. No state is kept besides the component: each call fetches the engine, callback or
 * player from it anew. A play call builds a queue from every matching attach under the holder,
 * then starts at the tapped one.
 */
package com.vk.im.ui.components.msg_view.content

import com.vk.audio.AudioMsgTrack
import com.vk.im.engine.commands.etc.AttachCancelUploadCmd
import com.vk.im.engine.commands.etc.NotifyContentVisibleViaBgCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.log.ImLogger
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.msg_list.tasks.UpdateStickerCmd
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVcCallback
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.reporters.MsgActionReporter
import com.vk.im.ui.reporters.ShareType

class VcCallbackImpl(private val component: MsgViewContentComponent) : MsgListVcCallback {

    /**
     * This is the id of the engine's account, read fresh on every access.
     */
    override val dialogId: Long
        get() = component.engine().account().id()

    override val logger: ImLogger
        get() = Constants.logger()

    /**
     * Events that only make sense in a full message list call this, so an unexpected call throws
     * UnsupportedOperationException instead of being quietly ignored.
     */
    private fun unsupported() {
        throw UnsupportedOperationException("Expecting this method not to be called")
    }

    override fun onReloadRequested() {
        unsupported()
    }

    override fun onMsgSelectChanged(msg: Msg, selected: Boolean) {
        unsupported()
    }

    override fun onMsgRead(msg: Msg) {
        // do nothing
    }

    override fun onItemClicked(item: Any?) {
        unsupported()
    }

    override fun onSwipe(item: Any?, direction: Direction) {
        unsupported()
    }

    /**
     * The whole collection goes to the engine in one background command.
     */
    override fun onMsgsVisible(msgs: Collection<Msg>) {
        component.engine().submit(NotifyContentVisibleViaBgCmd(messages = msgs))
    }

    /**
     * If the component has no callback set, the click is dropped.
     */
    override fun onMemberClicked(member: Member) {
        component.callback()?.onMemberClick(member)
    }

    override fun onHeightChanged(newHeightPx: Int) {
        // do nothing
    }

    override fun onNestedAttachClicked(parentMsg: Msg, parentNestedMsg: NestedMsg?, attach: Attach) {
        component.callback()?.onAttachClick(parentMsg, parentNestedMsg, attach)
    }

    override fun onNestedAttachLongClicked(parentMsg: Msg, parentNestedMsg: NestedMsg?, attach: Attach) {}

    override fun cancelUpload(attach: Attach) {
        val cmd = AttachCancelUploadCmd(attach)
        component.engine().submit(cmd)
    }

    /**
     * The position is ignored; only the component's own scroll handler runs.
     */
    override fun onScrollRequested(position: Int) {
        component.onScrollRequested()
    }

    override fun shareMsg(msg: Msg) {
        val bridge2 = component.uiModule().bridge()
        // Only user messages that allow sharing are shared. Any other message does nothing and
        // reports nothing.
        if (msg is MsgFromUser && msg.canShare()) {
            bridge2.share(component.context(), bridge2.shareContent(listOf(msg)))
            // The share is reported after the share call, always as a button share.
            MsgActionReporter.reportShare(ShareType.BUTTON)
        }
    }

    override fun updateSticker(msg: Msg, sticker: Sticker) {
        // Constants supplies the changer tag, so the command carries the same tag on every call.
        val cmd = UpdateStickerCmd(msg, sticker, Constants.changerTag())
        component.engine().submit(cmd)
    }

    override fun onMsgForward(msg: Msg) {
        unsupported()
    }

    override fun onMsgReply(msg: Msg) {
        unsupported()
    }

    override fun onNestedMsgSelected(parentMsg: Msg, nestedMsg: NestedMsg) {}

    override fun onMsgEdit(msg: Msg) {
        unsupported()
    }

    override fun onReport() {
        unsupported()
    }

    override fun onHide() {
        unsupported()
    }

    override fun onScrolledToBottom() {
        unsupported()
    }

    override fun pauseAudio(holder: WithUserContent, attach: AttachAudio) {
        // Holder and attach are ignored; whatever the player is playing gets paused.
        component.audioPlayer().pause()
    }

    override fun playAudio(holder: WithUserContent, attach: AttachAudio) {
        val player = component.audioPlayer()
        val track = player.currentTrack()
        // Tracks are matched by id. If the tapped audio is current, playback resumes instead of
        // restarting. Example: current track B, tap B → resume; tap C → new queue. A null current
        // track gives null here, so a new queue is built.
        if (track?.id == attach.id()) {
            player.resume()
        } else {
            val list = ArrayList<AudioTrack>()
            // Every AttachAudio under the holder, collected with the flag true, goes into the
            // queue in collection order. Example: audios A, B, C, tap C → queue [A, B, C] starting
            // at C.
            val iterator = holder.collectAttaches(AttachAudio::class.java, true).iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                list.add(AudioTrack(item))
            }
            player.play(list, AudioTrack(attach))
        }
    }

    override fun seekAudio(holder: WithUserContent, attach: AttachAudio, progress: Float) {
        // The progress value goes to the player unchanged, and the attach is not checked against
        // the current track.
        component.audioPlayer().seek(progress)
    }

    override fun pauseAudioMsg(holder: WithUserContent, attach: AttachAudioMsg) {
        component.audioMsgPlayer().pause()
    }

    override fun playAudioMsg(holder: WithUserContent, attach: AttachAudioMsg) {
        // Unlike playAudio there is no resume check: every call rebuilds the queue and starts from
        // the tapped voice message.
        val list = ArrayList<AudioMsgTrack>()
        val iterator = holder.collectAttaches(AttachAudioMsg::class.java, true).iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            list.add(item.toAudioTrack())
        }
        component.audioMsgPlayer().play(list, attach.toAudioTrack())
    }

    override fun seekAudioMsg(holder: WithUserContent, attach: AttachAudioMsg, progress: Float) {
        component.audioMsgPlayer().seek(progress)
    }

    private fun AttachAudioMsg.toAudioTrack(): AudioMsgTrack {
        // Fields are passed by position, so their order must match the AudioMsgTrack constructor.
        return AudioMsgTrack(ownerId(), id(), duration(), waveform(), linkMp3(), linkOgg(), localFileUri())
    }

    override fun onMsgAction(action: MsgAction, msg: Msg) {
        // Only HIDE_MSG does anything; every other action is ignored.
        when (action) {
            MsgAction.HIDE_MSG -> component.hideMsg()
            else -> {}
        }
    }

}
