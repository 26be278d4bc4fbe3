/*
 * Loads a chat's invite link through the engine and shows it in a ChatMakeLinkVc. Making the view
 * starts a load of the current link, while the view's button starts one with reset set, which asks
 * for a new link. Each load first puts the view in its loading state and delivers the result on
 * the main thread.
 */
package com.vk.im.ui.components.chat_invite.make_link

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsGetInviteLinkCmd
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.plus
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Shows the invite link of the chat [dialogId], loaded from the server when the view is made; the action asks
 * for a new link in place of the old.
 */
class ChatMakeLinkComponent(private val imEngine: ImEngine, private val dialogId: Int) : Component() {

    private var vc: ChatMakeLinkVc? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        val vc = ChatMakeLinkVc(parent)
        vc.callback = object : ChatMakeLinkVc.Callback {
            override fun onActionClick() = loadLink(true)
        }
        this.vc = vc
        loadLink(false)
        return vc.view
    }

    override fun onDestroyView() {
        // Results that arrive later reach no view, since every update goes through vc?.
        vc = null
    }

    fun loadLink(reset: Boolean) {
        // The button is disabled first, so no second request starts until this one ends.
        vc?.showLoading()
        imEngine.submitWithCancel(DialogsGetInviteLinkCmd(dialogId, reset))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ vc?.showLink(it) }, ChatMakeLinkComponentLoadLinkClosure4(this)) + this
    }

    fun onLoadLinkError(t: Throwable) {
        vc?.showError(t)
    }
}
