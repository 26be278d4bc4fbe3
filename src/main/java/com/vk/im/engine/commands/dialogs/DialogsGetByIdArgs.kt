/*
 * Carries the arguments shared by the get-dialog-by-id commands; the defaults read the cache only,
 * do not wait, and carry no tag.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.models.Source

/** Which dialog to get, from where ([source]), whether to wait for the network, and who asks ([changerTag]). */
class DialogsGetByIdArgs @JvmOverloads constructor(
    val dialogId: Int,
    val source: Source = Source.CACHE,
    val isAwaitNetwork: Boolean = false,
    val changerTag: Any? = null
) {
    override fun toString(): String = "DialogsGetByIdArgs(dialogId=$dialogId, source=$source)"
}
