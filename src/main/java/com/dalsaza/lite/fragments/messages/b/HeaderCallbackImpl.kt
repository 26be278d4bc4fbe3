/*
 * Sends the message view header's back click to finish() on the MsgViewFragment it was built with.
 */
package com.dalsaza.lite.fragments.messages.b

import com.vk.im.ui.components.msg_view.header.MsgViewHeaderComponent

/** The message view's header: its back button closes the view. */
internal class HeaderCallbackImpl(private val fragment: MsgViewFragment) : MsgViewHeaderComponent.Callback {
    override fun onBackClick() = fragment.finish()
}
