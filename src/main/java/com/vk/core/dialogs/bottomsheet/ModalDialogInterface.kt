/*
 * Listener types and a style enum shared by the modal bottom sheet code.
 */
package com.vk.core.dialogs.bottomsheet

/** The callbacks of a modal bottom sheet. */
interface ModalDialogInterface {

    /** Hears a button press; [which] is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
    interface ButtonClickListener {
        fun onButtonClick(which: Int)

        /** The same press, under the name the sheet dialog calls. */
        fun onClick(which: Int) = onButtonClick(which)
    }

    /** Hears the sheet once its view is made. */
    interface SheetListener {
        fun onSheet(sheet: ModalBottomSheet)
    }

    /** How the sheet is laid out: a card with a margin, or full width. */
    enum class SheetStyle { CARD, FULL_WIDTH }
}
