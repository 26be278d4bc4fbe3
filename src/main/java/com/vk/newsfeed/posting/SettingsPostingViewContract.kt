/*
 * The settings section's view. It reports the checks through getters, sets them and the date
 * through setters, and can enable or disable the options through setAnyOptionEnabled. The show
 * calls reveal the postpone menu and the action rows.
 */
package com.vk.newsfeed.posting

import java.util.Date

/** The settings section of the composer: option checks, the postpone switch and date, the action rows. */
interface SettingsPostingViewContract {
    fun isFirstOptionChecked(): Boolean
    fun isSecondOptionChecked(): Boolean
    fun isPostponeChecked(): Boolean
    fun setFirstOptionChecked(checked: Boolean)
    fun setSecondOptionChecked(checked: Boolean)
    fun setThirdOptionChecked(checked: Boolean)
    fun setPostponeChecked(checked: Boolean)
    fun setPostponeDate(date: Date)
    fun setAnyOptionEnabled(enabled: Boolean)
    fun showPostponeMenu()
    fun showFirstAction()
    fun showSecondAction()
    fun showThirdAction()
    fun showFourthAction()
    fun showFifthAction()
}
