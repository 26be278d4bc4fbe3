/*
 * Connects the messenger UI library to the app: one object answers every bridge interface, hands
 * out the sound-free audio players and turns the library's navigation requests into the app's own
 * screens. Forwarding runs in steps: createForwardData packs the chosen messages into a bundle,
 * openForward opens the dialogs list with it, and a ChatOpener finally opens ChatFragment with the
 * target dialog and the forwarded vk ids. Attachments and profiles opened from messages end up in
 * the image viewer, an outside viewer, a comment thread or a chat.
 */
package com.dalsaza.lite.im

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dalsaza.lite.fragments.messages.DialogsFragment
import com.dalsaza.lite.fragments.messages.chat.ChatFragment
import com.vk.bridges.ImageViewer
import com.vk.bridges.ImageViewerHolder
import com.vk.im.engine.imEngine
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.bridges.ImRequestCodes
import com.vk.im.ui.bridges.ImUiBridge
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.wall.thread.CommentThreadFragment

/** The app's side of the messenger's bridge: its players, and the app's screens that the messenger opens. */
object ImUiBridgeImpl : ImUiBridge, ImBridge.Navigator, ImBridge.Forwarder, ImUiBridge.FwdDialog, ImUiBridge.Im, ImUiBridge.Users {

    /**
     * A new player is made on every call, so callers share neither state nor listeners.
     */
    override fun audioPlayer() = ImAudioPlayer()

    override fun audioMsgPlayer() = ImAudioMsgPlayer()

    /**
     * Delegates to audioMsgPlayer, so it too returns a new player each time.
     */
    override fun getAudioMsgPlayer() = audioMsgPlayer()

    /**
     * Each getter returns this object, which implements all the sub-interfaces itself.
     */
    override fun getNavigator(): ImBridge.Navigator = this

    override fun getForwarder(): ImBridge.Forwarder = this

    override fun getFwdDialog(): ImUiBridge.FwdDialog = this

    override fun im(): ImUiBridge.Im = this

    override fun users(): ImUiBridge.Users = this

    /** The chat of a dialog, with messages (vk ids) to forward in its composer. */
    private class ChatOpener : ImBridge.ForwardBuilder, ImUiBridge.FwdDialog.Builder {
        /**
         * Stays 0 until setDialogId or dialog is called; open passes whatever is set.
         */
        private var dialogId = 0
        private var msgVkIds: List<Int> = emptyList()

        /**
         * Both setters return the builder itself, so calls can be chained before open.
         */
        override fun setDialogId(dialogId: Int) = apply { this.dialogId = dialogId }

        override fun setMsgIds(msgIds: List<Int>) = apply { msgVkIds = msgIds }

        /**
         * Only the dialog's id is kept.
         */
        override fun dialog(dialog: DialogExt) = setDialogId(dialog.id)

        /** Local ids, as the cache knows them. */
        override fun msgIds(msgLocalIds: List<Int>) = setMsgIds(msgLocalIds.mapNotNull { imEngine.environment.storageManager.messages.getByLocalId(it)?.vkId })

        /**
         * The vk ids are copied into an ArrayList because the Bundle call takes one.
         */
        override fun open(context: Context?) {
            Navigator(ChatFragment::class.java, Bundle().apply {
                putInt(NavigatorKeys.DIALOG_ID, dialogId)
                putIntegerArrayList(NavigatorKeys.FWD_MSG_IDS, ArrayList(msgVkIds))
            }).open(context)
        }
    }

    /**
     * Both builder factories return a fresh ChatOpener, so a forward and a dialog pick open the
     * chat the same way.
     */
    override fun newForward(): ImBridge.ForwardBuilder = ChatOpener()

    override fun create(): ImUiBridge.FwdDialog.Builder = ChatOpener()

    /**
     * Packs two parallel lists, one entry per message in the same order: vk ids and local ids.
     */
    override fun createForwardData(msgs: List<Msg>): Bundle = Bundle().apply {
        val storage = imEngine.environment.storageManager.messages
        putIntegerArrayList(NavigatorKeys.FWD_MSG_IDS, ArrayList(msgs.map { it.vkId }))
        // A message without a positive local id is looked up in storage by vk id; if that fails
        // too, 0 goes in its slot. For example, messages with local ids 5 and 0, the second stored
        // as 9, give [5, 9].
        putIntegerArrayList(NavigatorKeys.LOCAL_IDS, ArrayList(msgs.map { m -> m.localId.takeIf { it > 0 } ?: storage.getByVkId(m.vkId)?.localId ?: 0 }))
    }

    /** The dialogs list, to pick the dialog to forward to. */
    override fun openForward(launcher: ActivityLauncher, data: Bundle) {
        // Copies the forward data, so the caller's bundle is left as it was, and sets KEY_CHOOSE
        // to true.
        val args = Bundle(data).apply { putBoolean(DialogsFragment.KEY_CHOOSE, true) }
        // The result comes back to the launcher under the library's forward request code.
        launcher.startActivityForResult(Navigator(DialogsFragment::class.java, args).createIntent(launcher.getContext()), ImRequestCodes.forwardRequestCode())
    }

    /**
     * A photo opens in the app's image viewer among the message's photos; an attach with an address of its own (a
     * document, a track) opens where the device shows that address; a wall post or a comment opens the post's comment thread.
     */
    override fun openAttach(context: Context, attach: Attach, msg: WithUserContent) = when (attach) {
        is AttachImage -> msg.collectAttaches(AttachImage::class.java, false).let { ImageViewerHolder.get().openImages(it.indexOf(attach), it, context as Activity, object : ImageViewer.Listener {}) }
        is AttachDoc -> openDoc(context, attach)
        is AttachAudio -> view(context, attach.url)
        is AttachWall -> openThread(context, attach.ownerId, attach.id)
        is AttachWallReply -> openThread(context, attach.ownerId, attach.postId)
        else -> Unit
    }

    /**
     * Wall posts and wall replies both land here; for a reply the post id, not the reply's own id,
     * picks the thread.
     */
    private fun openThread(context: Context, ownerId: Int, postId: Int) {
        Navigator(CommentThreadFragment::class.java, Bundle().apply { putInt("owner_id", ownerId); putInt("post_id", postId) }).open(context)
    }

    /**
     * Documents open by their address, the same way as audio tracks.
     */
    override fun openDoc(context: Context, attach: AttachDoc) = view(context, attach.url)

    /**
     * The address is parsed as given; startActivity throws ActivityNotFoundException when no app
     * on the device can view it.
     */
    private fun view(context: Context, url: String) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** A member opens as the chat with them. */
    override fun openProfile(context: Context, id: Int) = newForward().setDialogId(id).open(context)
}
