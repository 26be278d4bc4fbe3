/*
 * A user profile card holding an optional action callback, which is null until set.
 */
package com.vk.im.ui.components.contact.vc

/**
 * A user's profile card, in the shape of the group card (GroupProfileView): its callback is nullable, and
 * callers must handle it being unset.
 */
class UserProfileView {
    var callback: Callback? = null

    interface Callback {
        fun onActionClick()
    }
}
