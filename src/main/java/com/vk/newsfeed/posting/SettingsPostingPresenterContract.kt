/*
 * Combines the settings view's click and toggle handlers, the screen lifecycle from onStart to
 * onDestroy, and updateState, which PostingPresenter.init calls. It also covers the postpone date
 * and its PostingPostponeDelegate.
 */
package com.vk.newsfeed.posting

import com.vk.newsfeed.posting.viewpresenter.settings.PostingPostponeDelegate
import java.util.Date

/** The settings section's presenter: what its view and the main presenter call. */
interface SettingsPostingPresenterContract {
    fun onSettingsClick()
    fun setPostponeDelegate(postponeDelegate: PostingPostponeDelegate)
    /**
     * Unlike the main presenter's setter, this one takes a non-null date.
     */
    fun setPostponeDate(date: Date)
    fun onPostponedChanged(isChecked: Boolean)
    fun onToggleClick()
    fun onFirstOptionToggled(isChecked: Boolean)
    fun onSecondOptionToggled(isChecked: Boolean)
    fun onThirdOptionToggled(isChecked: Boolean)
    fun onDateClick()
    fun onSwitchClick()
    fun clearDate()
    fun showPostponeDialog()
    fun updateState()
    fun onStart()
    fun onStop()
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun showFirstAction()
    fun showSecondAction()
    fun showThirdAction()
    fun showFourthAction()
    fun showFifthAction()
    fun lockFirstOption()
    fun lockSecondOption()
    fun lockThirdOption()
}
