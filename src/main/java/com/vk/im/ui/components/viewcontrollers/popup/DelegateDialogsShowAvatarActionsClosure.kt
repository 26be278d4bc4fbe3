package com.vk.im.ui.components.viewcontrollers.popup

import com.vk.im.ui.components.common.AvatarAction

/**
 * Maps a selected item position to its avatar action and passes it to the optional listener.
 */
internal class DelegateDialogsShowAvatarActionsClosure(private val contentIds: List<AvatarAction?>,
                                                       private val onSelectListener: ((AvatarAction) -> Unit)?)
    : (Int) -> Unit {

    override fun invoke(position: Int) {
        // Position must be inside contentIds; a null entry means the item has no action and
        // nothing is forwarded.
        val id = contentIds[position]
        if (id != null) {
            onSelectListener?.invoke(id)
        }
    }
}
