/*
 * Binds the composer's bottom buttons: publish calls the presenter given to setPresenter, settings
 * toggles the settings container, and setSettingsEnabled marks the settings button through its
 * activated state. Views are looked up in onViewCreated and dropped in onDestroyView, after which
 * showSettings and setSettingsEnabled do nothing.
 */
package com.vk.newsfeed.posting.viewpresenter.bottom

import android.view.View
import com.dalsaza.lite.R
import com.vk.newsfeed.posting.PostingContracts1
import com.vk.newsfeed.posting.PostingPresenter

/** The composer's bottom panel: the settings button (marked while an option is on) opens the settings section; "publish" publishes. */
class BottomPanelPostingControllerImpl : PostingContracts1.PostingViewComponent<PostingPresenter> {

    private var presenter: PostingPresenter? = null
    private var settingsButton: View? = null
    private var settings: View? = null

    override fun setPresenter(presenter: PostingPresenter?) {
        this.presenter = presenter
    }

    override fun onViewCreated(view: View) {
        settings = view.findViewById(R.id.posting_settings)
        settingsButton = view.findViewById<View>(R.id.settings).also { it.setOnClickListener { showSettings() } }
        view.findViewById<View>(R.id.publish).setOnClickListener { presenter?.publish() }
    }

    override fun onDestroyView() {
        settingsButton = null
        settings = null
    }

    fun showSettings() {
        // A toggle: VISIBLE becomes GONE, and any other state, GONE or INVISIBLE, becomes VISIBLE.
        settings?.visibility = if (settings?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    fun setSettingsEnabled(enabled: Boolean) {
        settingsButton?.isActivated = enabled
    }
}
