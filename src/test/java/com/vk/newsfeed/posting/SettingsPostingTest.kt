/*
 * Tests SettingsPostingPresenter with two hand-written fakes. Main stands in for the composer's
 * main presenter view and View for the settings view; each only records what the presenter sets on
 * it. The presenter reads and writes both, so each assertion looks at the fake field that a call
 * was meant to change. The second test replaces the fake View with the real SettingsPostingView
 * inside a bare activity and clicks through its postpone popup.
 */
package com.vk.newsfeed.posting

import com.vk.newsfeed.posting.viewpresenter.settings.PostingPostponeDelegate
import com.vk.newsfeed.posting.viewpresenter.settings.SettingsPostingPresenter
import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.vk.newsfeed.posting.viewpresenter.settings.SettingsPostingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** The composer's settings section: options, locks and the postpone date (feed job J2). */
@RunWith(RobolectricTestRunner::class)
class SettingsPostingTest {

    /**
     * getPostponeDate returns the date field. Setting that field directly stands in for a date
     * already chosen, and clearDate shows up as null in it.
     */
    private class Main : PostingPresenterView {
        var toggle = false
        var switch = false
        override val isToggleChecked get() = toggle
        override val isSwitchChecked get() = switch
        var date: Date? = null
        var enabled = false
        var settingsOpened = false
        override fun openSettings() { settingsOpened = true }
        override fun setPostponeDate(date: Date?) { this.date = date }
        override fun getPostponeDate() = date
        override fun setToggleChecked(checked: Boolean) { toggle = checked }
        override fun setSwitchChecked(checked: Boolean) { switch = checked }
        override fun setSettingsEnabled(enabled: Boolean) { this.enabled = enabled }
    }

    private class View : SettingsPostingViewContract {
        /**
         * Indexes 0 and 1 back the first and second option getters; index 2 only records the third
         * option, which has no getter.
         */
        val checked = BooleanArray(3)
        var postponed = false
        var anyEnabled = false
        var menuShown = false
        override fun isFirstOptionChecked() = checked[0]
        override fun isSecondOptionChecked() = checked[1]
        override fun isPostponeChecked() = postponed
        override fun setFirstOptionChecked(checked: Boolean) { this.checked[0] = checked }
        override fun setSecondOptionChecked(checked: Boolean) { this.checked[1] = checked }
        override fun setThirdOptionChecked(checked: Boolean) { this.checked[2] = checked }
        override fun setPostponeChecked(checked: Boolean) { postponed = checked }
        /**
         * The date and action callbacks do nothing, since no assertion reads them.
         */
        override fun setPostponeDate(date: Date) {}
        override fun setAnyOptionEnabled(enabled: Boolean) { anyEnabled = enabled }
        override fun showPostponeMenu() { menuShown = true }
        override fun showFirstAction() {}
        override fun showSecondAction() {}
        override fun showThirdAction() {}
        override fun showFourthAction() {}
        override fun showFifthAction() {}
    }

    @Test
    fun optionsLocksAndPostponeDate() {
        val main = Main()
        val view = View()
        val presenter = SettingsPostingPresenter(main, view)

        // Turning an option on enables settings on both the settings view and the main view.
        presenter.onFirstOptionToggled(true)
        assertTrue(view.anyEnabled && main.enabled)
        // After the lock, the same toggle is refused: the option stays unchecked and the main
        // view's settings are disabled.
        presenter.lockFirstOption()
        presenter.onFirstOptionToggled(true)
        assertFalse(view.checked[0])
        assertFalse(main.enabled)

        // onToggleClick flips the main toggle from its starting false to true.
        presenter.onToggleClick()
        assertTrue(main.isToggleChecked)
        presenter.onSettingsClick()
        assertTrue(main.settingsOpened)

        // no date yet: the date dialog of the delegate; a date picked goes to the main presenter
        val delegate = PostingPostponeDelegate(RuntimeEnvironment.getApplication())
        presenter.setPostponeDelegate(delegate)
        presenter.onDateClick()
        assertNotNull(ShadowDialog.getLatestDialog())
        assertFalse(view.menuShown)
        // Giving the fake a date is what switches onDateClick from the dialog to the view's
        // postpone menu.
        main.date = Date(1_000)
        presenter.onDateClick()
        assertTrue(view.menuShown)
        // clearDate reaches the main view as setPostponeDate(null).
        presenter.clearDate()
        assertEquals(null, main.date)
    }

    /** J2 on the settings view: with a date set, a tap on the date opens the postpone menu (PostponeMenuProvider) under it; "clear" clears the date. */
    @Test
    fun postponeMenuOfTheViewClearsTheDate() {
        val main = Main()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = SettingsPostingView()
        val container = android.widget.FrameLayout(activity)
        activity.setContentView(container)
        // onViewCreated binds the real view to a container already set as the content of a set-up
        // activity.
        view.onViewCreated(container)
        view.setPresenter(SettingsPostingPresenter(main, view))
        main.date = Date(1_000)
        // getAnchorView is the row the menu opens under. Its click goes through the presenter,
        // which sees main's date and so asks for the menu.
        SettingsPostingView.getAnchorView(view)!!.performClick()
        // The popup is found as the latest one Robolectric recorded for the application.
        val popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView as RecyclerView
        @Suppress("UNCHECKED_CAST")
        val rows = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A holder of view type 0 is bound to position 1, the clear row, and clicked. That clears
        // main's date and dismisses the popup.
        val clear = rows.createViewHolder(list, 0)
        rows.bindViewHolder(clear, 1)
        clear.itemView.performClick()
        assertEquals(null, main.date)
        assertFalse(popup.isShowing)
    }
}
