/*
 * Callback for a tap on a suggested member row.
 */
package com.vk.im.ui.components.dialog_mention.vc

import com.vk.im.engine.models.Member

/** A tap on a suggested member. */
interface DialogMentionVcCallback {
    fun onMemberClick(member: Member)
}
