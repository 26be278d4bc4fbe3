/*
 * Builds its checks and rows in code inside the posting_settings container and reports every tap
 * to a SettingsPostingPresenterContract, which drives it back through the
 * SettingsPostingViewContract setters and show calls. The postpone menu comes from
 * PostponeMenuProvider, which is given this view; the companion's static getters hand out the date
 * row as anchor and a fresh menu adapter. Every lateinit view is set in onViewCreated, so the
 * contract methods must not run before it.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import android.app.FragmentManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.util.Screen
import com.vk.newsfeed.posting.PostingContracts1
import com.vk.newsfeed.posting.SettingsPostingPresenterContract
import com.vk.newsfeed.posting.SettingsPostingViewContract
import java.text.DateFormat
import java.util.Date

/**
 * The settings section of the post composer: three option checks, the postpone check with its date (a tap on the
 * date asks the presenter; with a date set it opens the postpone menu: change or clear the date), and five action
 * rows, hidden until the presenter shows them (the first opens the settings page). Every tap goes to the presenter.
 * Its views are built in the screen's settings container (posting_settings) when the screen's view is created.
 */
class SettingsPostingView(private val fm: FragmentManager? = null) : SettingsPostingViewContract,
    PostingContracts1.PostingViewComponent<SettingsPostingPresenterContract> {

    /**
     * Read inside each listener at tap time, so taps before setPresenter, or while it is null, are
     * dropped.
     */
    private var presenter: SettingsPostingPresenterContract? = null
    private lateinit var context: Context
    private lateinit var layout: LinearLayout
    private lateinit var firstOption: CheckBox
    private lateinit var secondOption: CheckBox
    private lateinit var thirdOption: CheckBox
    private lateinit var postpone: CheckBox
    private lateinit var date: TextView
    /**
     * Indexes 0 to 4 match showFirstAction to showFifthAction and the titles array.
     */
    private lateinit var actions: List<TextView>
    private val postponeMenu = PostponeMenuProvider(this)
    /**
     * The newest popup shown, kept so a menu row tap or onDestroyView can close it.
     */
    private var menu: ActionsPopup? = null

    override fun setPresenter(presenter: SettingsPostingPresenterContract?) {
        this.presenter = presenter
    }

    override fun onViewCreated(view: View) = onViewCreated(view.findViewById<ViewGroup>(R.id.posting_settings))

    /** Builds the section in [container]. */
    fun onViewCreated(container: ViewGroup) {
        context = container.context
        // One vertical column holds every row in the order added below: the three options,
        // postpone, the date, then the five actions.
        layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        container.addView(layout)
        firstOption = check(R.string.posting_option_first) { presenter?.onFirstOptionToggled(it) }
        secondOption = check(R.string.posting_option_second) { presenter?.onSecondOptionToggled(it) }
        thirdOption = check(R.string.posting_option_third) { presenter?.onThirdOptionToggled(it) }
        postpone = check(R.string.posting_postpone) { presenter?.onPostponedChanged(it) }
        date = TextView(context)
        actions = List(5) { TextView(context) }
        date.setText(R.string.posting_postpone_date)
        date.setOnClickListener { presenter?.onDateClick() }
        layout.addView(date)
        val titles = intArrayOf(R.string.posting_action_first, R.string.posting_action_second, R.string.posting_action_third,
            R.string.posting_action_fourth, R.string.posting_action_fifth)
        // Every action starts gone; only the first gets a click listener, which reports
        // onSettingsClick.
        actions.forEachIndexed { i, row ->
            row.setText(titles[i])
            row.visibility = View.GONE
            if (i == 0) row.setOnClickListener { presenter?.onSettingsClick() }
            layout.addView(row)
        }
    }

    /**
     * Closes a postpone menu still on screen so it doesn't outlive the view.
     */
    override fun onDestroyView() {
        menu?.dismiss()
    }

    /**
     * A click has already toggled the box when the listener runs, so onToggle gets the new state;
     * setting isChecked from code fires no click, so the setters below never call back into the
     * presenter.
     */
    private fun check(title: Int, onToggle: (Boolean) -> Unit) = CheckBox(context).also {
        it.setText(title)
        it.setOnClickListener { v -> onToggle((v as CheckBox).isChecked) }
        layout.addView(it)
    }

    override fun isFirstOptionChecked() = firstOption.isChecked
    override fun isSecondOptionChecked() = secondOption.isChecked
    override fun isPostponeChecked() = postpone.isChecked
    override fun setFirstOptionChecked(checked: Boolean) { firstOption.isChecked = checked }
    override fun setSecondOptionChecked(checked: Boolean) { secondOption.isChecked = checked }
    override fun setThirdOptionChecked(checked: Boolean) { thirdOption.isChecked = checked }
    override fun setPostponeChecked(checked: Boolean) { postpone.isChecked = checked }

    override fun setPostponeDate(date: Date) {
        // Default locale, medium date and short time; it replaces the placeholder text set in
        // onViewCreated.
        this.date.text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)
    }

    /** Marks the section active while any option is on; the date row is usable only while postponed. */
    override fun setAnyOptionEnabled(enabled: Boolean) {
        layout.isActivated = enabled
        // Follows postpone on every call whatever enabled is, e.g. enabled true with postpone off
        // still disables it; a disabled row fires no click, so onDateClick needs postpone on.
        date.isEnabled = postpone.isChecked
    }

    override fun showPostponeMenu() {
        // Each call builds and shows a new popup; only the newest is kept.
        menu = postponeMenu().show(true)
    }

    override fun showFirstAction() = show(0)
    override fun showSecondAction() = show(1)
    override fun showThirdAction() = show(2)
    override fun showFourthAction() = show(3)
    override fun showFifthAction() = show(4)

    /**
     * action indexes actions, 0 to 4; any other value throws IndexOutOfBoundsException.
     */
    private fun show(action: Int) {
        actions[action].visibility = View.VISIBLE
    }

    /** The postpone menu's rows: change the date (the date dialog), clear it. */
    private inner class PostponeMenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Row 0 changes the date and row 1 clears it; onBindViewHolder relies on this order.
         */
        private val rows = intArrayOf(R.string.posting_postpone_change, R.string.posting_postpone_clear)

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).setText(rows[position])
            holder.itemView.setOnClickListener {
                // The menu closes first, whichever row was tapped.
                menu?.dismiss()
                if (position == 0) presenter?.showPostponeDialog() else presenter?.clearDate()
            }
        }
    }

    companion object {
        /** The view the postpone menu drops down from: the date row. */
        @JvmStatic
        fun getAnchorView(view: SettingsPostingView): View? = view.date

        /**
         * A new adapter per call, bound to this view so its taps reach this view's presenter and
         * menu.
         */
        @JvmStatic
        fun getAdapter(view: SettingsPostingView): RecyclerView.Adapter<*> = view.PostponeMenuAdapter()
    }
}
