/*
 * The part of PostingPresenter that section presenters use. It lets them read and set the two
 * option flags and the postpone date, open the settings, and enable or disable them.
 */
package com.vk.newsfeed.posting

import java.util.Date

/** What the post composer's main presenter offers its section presenters. */
interface PostingPresenterView {
    val isToggleChecked: Boolean
    val isSwitchChecked: Boolean

    fun openSettings()
    fun setPostponeDate(date: Date?)
    fun getPostponeDate(): Date?
    fun setToggleChecked(checked: Boolean)
    fun setSwitchChecked(checked: Boolean)
    fun setSettingsEnabled(enabled: Boolean)
}
