/*
 * Forwards a link-loading error to ChatMakeLinkComponent.onLoadLinkError.
 */
package com.vk.im.ui.components.chat_invite.make_link

internal class ChatMakeLinkComponentLoadLinkClosure4(private val component: ChatMakeLinkComponent)
    : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        component.onLoadLinkError(t)
    }

}
