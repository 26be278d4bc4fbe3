/*
 * Holds the latest typing map whole and replaces it on each set. isComposing is false for an id
 * that is missing or maps to an empty list.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import com.vk.im.engine.models.typing.MsgComposing

/** Who is typing in which dialog (by dialog id). */
class StateComposing {
    private var composing: Map<Int, List<MsgComposing>> = emptyMap()

    fun setComposing(map: Map<Int, List<MsgComposing>>) {
        composing = map
    }

    fun isComposing(dialogId: Int): Boolean = !composing[dialogId].isNullOrEmpty()
}
