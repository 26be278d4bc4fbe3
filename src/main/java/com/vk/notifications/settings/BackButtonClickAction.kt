/*
 * Turns a view click into a back press on the fragment's activity, if it is attached.
 */
package com.vk.notifications.settings

import android.view.View

internal class BackButtonClickAction(private val fragment: NotificationsTypeSettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        onBackClicked(view)
    }

    fun onBackClicked(view: View) {
        fragment.activity?.onBackPressed()
    }
}
