/*
 * Immutable pair of a dialog map and the delete-for-all flag, with equality, hashing and text
 * built from both values.
 */
package com.vk.im.ui.components.dialog_header.actions.a

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.dialogs.Dialog

class Response(
        val dialogs: EntityIntMap<Dialog>,
        /**
         * Флаг удаления сообщений не только у себя, но и у собеседника.
         */
        val deleteForAllFlag: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Response) return false

        if (dialogs != other.dialogs) return false
        if (deleteForAllFlag != other.deleteForAllFlag) return false

        return true
    }

    /**
     * The flag is folded in as 1 or 0 after the map hash; for example, map hash h with true gives
     * 31*h + 1.
     */
    override fun hashCode(): Int {
        var result = dialogs.hashCode()
        result = 31 * result + (if (deleteForAllFlag) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "Response(dialogs=$dialogs, deleteForAllFlag=$deleteForAllFlag)"
    }
}
