/*
 * Presenter for posting settings, placed between a view contract and the parent posting presenter.
 * Option toggles, locks and the postpone switch change the check state on the view and then call
 * updateState, which pushes one enabled flag to both the view and the parent. Postpone dates
 * chosen in the delegate go to the parent presenter. A date click opens either the view's menu or
 * the delegate's dialog. Lifecycle calls other than onStart and onDestroy are forwarded to
 * PostingLifecycle.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import com.vk.newsfeed.posting.PostingLifecycle
import com.vk.newsfeed.posting.PostingPresenterView
import com.vk.newsfeed.posting.SettingsPostingPresenterContract
import com.vk.newsfeed.posting.SettingsPostingViewContract
import java.util.Date

class SettingsPostingPresenter(postingPresenter: PostingPresenterView, view: SettingsPostingViewContract) : SettingsPostingPresenterContract {
    /**
     * The lock methods set these flags and nothing here clears them, so a lock lasts for the
     * presenter's life.
     */
    private var firstOptionLocked: Boolean = false
    private var secondOptionLocked: Boolean = false
    private var thirdOptionLocked: Boolean = false
    private val postingPresenter: PostingPresenterView
    private val view: SettingsPostingViewContract
    private var postponeDelegate: PostingPostponeDelegate? = null

    init {
        this.postingPresenter = postingPresenter
        this.view = view
    }

    /**
     * Read from the view on each access. The third option does not count, so an item with only the
     * third option checked gives false.
     */
    private val isAnyOptionEnabled: Boolean
        private get() = view.isFirstOptionChecked() || view.isSecondOptionChecked() || view.isPostponeChecked()

    override fun onSettingsClick() {
        postingPresenter.openSettings()
    }

    override fun setPostponeDelegate(postponeDelegate: PostingPostponeDelegate) {
        this.postponeDelegate = postponeDelegate
        // Dates picked in the delegate go to the parent presenter, not directly to this view.
        postponeDelegate.setOnDateSelected { date: Date -> postingPresenter.setPostponeDate(date) }
    }

    override fun setPostponeDate(date: Date) {
        view.setPostponeDate(date)
    }

    override fun onPostponedChanged(isChecked: Boolean) {
        view.setPostponeChecked(isChecked)
        updateState()
    }

    override fun onToggleClick() {
        postingPresenter.setToggleChecked(!postingPresenter.isToggleChecked)
    }

    override fun onFirstOptionToggled(isChecked: Boolean) {
        // A locked option keeps its unchecked state, but updateState still runs.
        if (!firstOptionLocked) {
            view.setFirstOptionChecked(isChecked)
        }
        updateState()
    }

    override fun onDateClick() {
        // With a date already set, the view's postpone menu opens; with none, the delegate's
        // dialog opens directly.
        return if (postingPresenter.getPostponeDate() != null) {
            view.showPostponeMenu()
        } else {
            showPostponeDialog()
        }
    }

    override fun onSecondOptionToggled(isChecked: Boolean) {
        if (!secondOptionLocked) {
            view.setSecondOptionChecked(isChecked)
        }
        updateState()
    }

    override fun onSwitchClick() {
        postingPresenter.setSwitchChecked(!postingPresenter.isSwitchChecked)
    }

    override fun onThirdOptionToggled(isChecked: Boolean) {
        if (!thirdOptionLocked) {
            view.setThirdOptionChecked(isChecked)
        }
        updateState()
    }

    override fun clearDate() {
        postingPresenter.setPostponeDate(null)
    }

    override fun showPostponeDialog() {
        if (postponeDelegate != null) {
            // The dialog gets the current date, which is null when none is set.
            postponeDelegate!!.showDialog(postingPresenter.getPostponeDate())
        }
    }

    override fun updateState() {
        view.setAnyOptionEnabled(isAnyOptionEnabled)
        postingPresenter.setSettingsEnabled(isAnyOptionEnabled)
    }

    override fun onStart() {
        // nothing
    }

    override fun onStop() {
        PostingLifecycle.onStop(this)
    }

    override fun onResume() {
        PostingLifecycle.onResume(this)
    }

    override fun onPause() {
        PostingLifecycle.onPause(this)
    }

    override fun onDestroy() {
        // nothing
    }

    override fun showFirstAction() {
        view.showFirstAction()
    }

    override fun showSecondAction() {
        view.showSecondAction()
    }

    override fun showThirdAction() {
        view.showThirdAction()
    }

    override fun showFourthAction() {
        view.showFourthAction()
    }

    override fun showFifthAction() {
        view.showFifthAction()
    }

    /**
     * Unchecks before locking, because once the option is locked onFirstOptionToggled no longer
     * changes the check; the second and third locks work the same way.
     */
    override fun lockFirstOption() {
        view.setFirstOptionChecked(false)
        firstOptionLocked = true
    }

    override fun lockSecondOption() {
        view.setSecondOptionChecked(false)
        secondOptionLocked = true
    }

    override fun lockThirdOption() {
        view.setThirdOptionChecked(false)
        thirdOptionLocked = true
    }
}
