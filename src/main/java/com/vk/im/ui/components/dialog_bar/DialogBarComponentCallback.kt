/*
 * Callback through which the dialog bar reports loading, bar changes and tapped links to its host.
 */
package com.vk.im.ui.components.dialog_bar

import com.vk.im.engine.models.dialogs.ConversationBar

/** What the dialog bar tells its host: loading, the bar loaded (null: none or failed), the bar changed, a link. */
interface DialogBarComponentCallback {
    fun onBarLoading()

    fun onBarLoaded(bar: ConversationBar?)

    fun onBarUpdated(bar: ConversationBar?)

    fun onLinkClick(link: String)
}
