/*
 * Click handler that calls the profile view's callback onClick and ignores the clicked view; it
 * does nothing while callback is null.
 */
package com.vk.im.ui.components.group.vc

import android.view.View

internal class GroupProfileViewClosure(private val groupProfileView: GroupProfileView) : (View) -> Unit {
    override fun invoke(view: View) {
        groupProfileView.callback?.onClick()
    }
}
