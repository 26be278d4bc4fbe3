/*
 * Turns a click on a view into the owner callback's action click, if one is set.
 */
package com.vk.im.ui.components.contact.vc

import android.view.View

internal class UserProfileViewClosure3(
        private val owner: UserProfileView) : (View) -> Unit {

    override fun invoke(it: View) {
        owner.callback?.onActionClick()
    }

}
