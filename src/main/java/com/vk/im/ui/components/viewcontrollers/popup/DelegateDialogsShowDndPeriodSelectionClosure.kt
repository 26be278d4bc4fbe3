package com.vk.im.ui.components.viewcontrollers.popup

/**
 * Maps a selected item position to its period value and passes it to the optional listener.
 */
internal class DelegateDialogsShowDndPeriodSelectionClosure(private val onSelectListener: ((Long) -> Unit)?,
                                                            private val actions: List<DndPeriodItem>)
    : (Int) -> Unit {

    override fun invoke(position: Int) {
        // Position must be a valid index into actions, or the lookup throws.
        onSelectListener?.invoke(actions[position].value())
    }
}
