/*
 * Builds the chat screen's header and banner from the messenger's header, pinned-message and bar
 * components, and sends their callbacks back to the chat or out to other screens. createView must
 * run first: it creates the header view controller and the banner, and registers this object as
 * their callback. onStart then points every component at the dialog, and onStop, destroyView and
 * destroy release them in turn. Taps on the title, a member, the pinned message or a link leave
 * through onDialogInfoClick, onProfileClick, the first a overload and onLinkClick.
 */
package com.dalsaza.lite.fragments.messages.chat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.R
import com.dalsaza.lite.fragments.messages.ChatSettingsFragment
import com.dalsaza.lite.fragments.messages.HistoryAttachesFragment
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.ui.bridges.ImUiBridgeProvider
import com.vk.im.ui.components.dialog_bar.DialogBarComponent
import com.vk.im.ui.components.dialog_bar.DialogBarComponentCallback
import com.vk.im.ui.components.dialog_header.DialogHeaderVc
import com.vk.im.ui.components.dialog_header.a.DialogHeaderEditComponent
import com.vk.im.ui.components.dialog_header.a.DialogHeaderEditComponentCallback
import com.vk.im.ui.components.dialog_header.actions.DialogHeaderActionsComponent
import com.vk.im.ui.components.dialog_header.info.DialogHeaderInfoComponent
import com.vk.im.ui.components.dialog_header.info.DialogHeaderInfoComponentCallback
import com.vk.im.ui.components.dialog_pinned_msg.DialogPinnedMsgComponent
import com.vk.im.ui.components.dialog_pinned_msg.DialogPinnedMsgComponentCallback
import com.vk.im.ui.components.viewcontrollers.dialog_extra_controllers.banner.Vc

/**
 * The chat's header (the dialog's title, avatar, typing and menu; while messages are picked, the bar of their
 * action) and its banner (the pinned message, the dialog bar). A tap on the title opens a chat's settings, or the
 * attachments of another dialog.
 */
internal class ChatHeader(private val context: Context, engine: ImEngine, private val dialogId: Int, private val onPinnedMsgClick: (PinnedMsg) -> Unit,
                          private val onEditFinished: () -> Unit, private val onMsgsDeleted: () -> Unit) :
    DialogHeaderInfoComponentCallback, DialogPinnedMsgComponentCallback, DialogBarComponentCallback {

    val info = DialogHeaderInfoComponent(context, engine)
    private val edit = DialogHeaderEditComponent(context, engine)
    private val actions = DialogHeaderActionsComponent(context, engine)
    val pinned = DialogPinnedMsgComponent(context, engine)
    private val bar = DialogBarComponent(context, engine)
    /**
     * Null until createView; setSelection and destroyView do nothing before then.
     */
    private var headerVc: DialogHeaderVc? = null
    /**
     * Null until createView, so lifecycle calls and pinned or bar callbacks that arrive before it
     * are dropped by the safe calls.
     */
    var banner: Vc? = null
        private set

    /**
     * The root must hold a chat_header container; the header view is added to it here, and the
     * banner is built over root with the same pinned and bar components that onStart later loads.
     */
    fun createView(root: View) {
        val container = root.findViewById<ViewGroup>(R.id.chat_header)
        headerVc = DialogHeaderVc(info, edit, actions, container).also { container.addView(it.view) }
        banner = Vc(pinned, bar, root, null)
        info.setCallback(this)
        info.setVisible(true)
        // Both permissions are granted and editing is allowed unconditionally, whatever the
        // dialog.
        info.setPermissions(true, true)
        info.setCanEdit(true)
        // The edit component's finish is passed straight to the lambda given to the constructor.
        edit.callback = object : DialogHeaderEditComponentCallback {
            override fun onEditFinished() = this@ChatHeader.onEditFinished()
        }
        // The actions component gets the dialog here, at view creation, while info, pinned and bar
        // get it in each onStart.
        actions.setDialog(dialogId)
        actions.onDeleted = onMsgsDeleted
        pinned.setCallback(this)
        bar.setCallback(this)
    }

    /**
     * Runs on every start: the banner starts first, then info, pinned and bar are each pointed at
     * dialogId, pinned and bar through a fresh DialogExt each.
     */
    fun onStart() {
        banner?.onStart()
        info.onStart()
        info.setDialog(dialogId)
        pinned.onDialogChanged(DialogExt(dialogId))
        bar.updateDialogExt(DialogExt(dialogId))
    }

    /**
     * The banner is cleared as well as stopped, and the next onStart loads the dialog into the
     * components again.
     */
    fun onStop() {
        banner?.onStop()
        banner?.clear()
    }

    fun setSelection(msgs: List<Msg>) {
        headerVc?.setSelection(msgs)
    }

    fun destroyView() {
        headerVc?.destroy()
        banner?.clear()
    }

    /**
     * Destroys the five components the constructor made; the view controllers are released
     * separately by destroyView.
     */
    fun destroy() = listOf(info, edit, actions, pinned, bar).forEach { it.destroy() }

    override fun onDialogInfoClick(dialogId: Int) {
        // A peer whose type is CHAT opens ChatSettingsFragment; any other peer type opens
        // HistoryAttachesFragment for the same id.
        if (PeerType.fromPeerId(dialogId) == PeerType.CHAT) ChatSettingsFragment.open(context, dialogId) else HistoryAttachesFragment.open(context, dialogId)
    }

    override fun onProfileClick(member: Member) {
        // A profile opens only when the member is a user both by its member type and by its peer
        // id; any other member is ignored.
        if (member.isType(MemberType.USER) && PeerType.fromPeerId(member.id) == PeerType.USER) ImUiBridgeProvider.get().users().openProfile(context, member.id)
    }

    /**
     * A tap on the pinned message goes to the constructor's onPinnedMsgClick; profiles are not
     * passed on.
     */
    override fun a(pinnedMsg: PinnedMsg, profiles: ProfilesInfo) = onPinnedMsgClick(pinnedMsg)

    /**
     * The pinned row shows whenever a pinned message exists, whatever isAttached says.
     */
    override fun a(pinnedMsg: PinnedMsg?, isAttached: Boolean) {
        banner?.showPinned(pinnedMsg != null)
    }

    /**
     * Only the new pinned message decides; the old message and both attachment flags play no part.
     */
    override fun a(selfChanged: Boolean, oldPinnedMsg: PinnedMsg?, oldIsAttached: Boolean, newPinnedMsg: PinnedMsg?, newIsAttached: Boolean) {
        banner?.showPinned(newPinnedMsg != null)
    }

    override fun onBarLoading() {}

    /**
     * Loaded and updated are handled alike: the bar row shows only for a non-null bar.
     */
    override fun onBarLoaded(bar: ConversationBar?) {
        banner?.showBar(bar != null)
    }

    override fun onBarUpdated(bar: ConversationBar?) {
        banner?.showBar(bar != null)
    }

    /**
     * The link goes to whatever activity handles ACTION_VIEW for it, started from the
     * constructor's context.
     */
    override fun onLinkClick(link: String) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}
