/*
 * Implementers turn touch handling on or off for the whole group.
 */
package com.vk.common.view.disableable

/** A view group whose touches can be switched off as a whole. */
interface DisableableViewGroup {
    fun setTouchEnabled(touchEnabled: Boolean)
}
