/*
 * Click listener that tells the view controller's callback, if set, about an action click.
 */
package com.vk.im.ui.components.chat_invite.make_link

import android.view.View

internal class ChatMakeLinkVcClosure3(private val vc: ChatMakeLinkVc)
    : (View) -> Unit {

    override fun invoke(v: View) {
        vc.callback?.onActionClick()
    }

}
