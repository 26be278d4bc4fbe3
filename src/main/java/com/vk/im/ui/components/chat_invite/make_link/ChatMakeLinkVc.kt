package com.vk.im.ui.components.chat_invite.make_link

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The chat's invite link screen part: the link (or the load error) and a button that asks for a new link.
 */
class ChatMakeLinkVc(parent: ViewGroup) {

    interface Callback {
        fun onActionClick()
    }

    var callback: Callback? = null

    val linkView = TextView(parent.context)
    val actionView = Button(parent.context).apply { setOnClickListener(ChatMakeLinkVcClosure3(this@ChatMakeLinkVc)) }
    val view = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        addView(linkView)
        addView(actionView)
    }

    fun showLink(link: String) {
        linkView.text = link
        actionView.isEnabled = true
    }

    fun showLoading() {
        actionView.isEnabled = false
    }

    fun showError(t: Throwable) {
        // A throwable without a message leaves the text empty, replacing the earlier link.
        linkView.text = t.message
        actionView.isEnabled = true
    }
}
