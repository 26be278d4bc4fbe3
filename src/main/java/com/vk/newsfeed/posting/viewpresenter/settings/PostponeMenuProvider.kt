/*
 * A function object that builds a new ActionsPopup on every invoke, anchored to the settings
 * view's anchor view and filled with that view's adapter.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import android.view.View
import com.vk.core.dialogs.actionspopup.ActionsPopup

internal class PostponeMenuProvider(settingsView: SettingsPostingView) : () -> ActionsPopup {
    private val settingsView: SettingsPostingView
    override fun invoke(): ActionsPopup {
        return createPostponeMenu()
    }

    private fun createPostponeMenu(): ActionsPopup {
        // The !! makes invoke throw NullPointerException while the view returns no anchor, so the
        // popup can only be built once an anchor exists.
        val anchor: View = SettingsPostingView.getAnchorView(settingsView)!!
        val adapter = SettingsPostingView.getAdapter(settingsView)
        return ActionsPopup.Builder(anchor, true)
            .setAdapter(adapter)
            .build()
    }

    init {
        this.settingsView = settingsView
    }
}
