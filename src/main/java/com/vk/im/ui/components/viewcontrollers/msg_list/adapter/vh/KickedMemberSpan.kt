/*
 * Clickable span that passes the member of the holder's current message to its callback, and does
 * nothing when msg or member is null.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.View
import com.vk.im.ui.spans.MemberClickableSpan

class KickedMemberSpan internal constructor(private val vh: VhMsgChatMemberLeave) : MemberClickableSpan() {

    override fun onClick(widget: View) {
        val member = vh.msg?.member ?: return
        vh.callback?.onMemberClick(member)
    }
}
