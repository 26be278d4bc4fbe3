/*
 * Inflates its own layout and keeps its four child views; setStatus alone decides the text and
 * which controls show, and the host attaches the cancel and retry actions.
 */
package com.vk.poll.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.dalsaza.lite.R

/** The panel under poll results while a filter is applied: how many criteria, and the load's progress, success or failure. */
class PollFilterBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class Status { PROGRESS, SUCCESS, FAIL }

    private val text: TextView
    private val progress: View
    private val cancel: View
    private val replay: View

    init {
        // Inflated into this view first, because the child lookups below depend on it.
        LayoutInflater.from(context).inflate(R.layout.poll_filter_bottom, this)
        text = findViewById(R.id.poll_filter_text)
        progress = findViewById(R.id.poll_filter_progress)
        cancel = findViewById(R.id.poll_filter_cancel)
        replay = findViewById(R.id.poll_filter_replay)
    }

    fun setStatus(status: Status, filtersCount: Int) {
        // Failure shows a fixed message; progress and success show the plural count, so 2 gives
        // the form for two criteria.
        text.text = when (status) {
            Status.FAIL -> context.getString(R.string.poll_filter_failed)
            else -> context.resources.getQuantityString(R.plurals.poll_filters_applied, filtersCount, filtersCount)
        }
        progress.visibility = if (status == Status.PROGRESS) View.VISIBLE else View.GONE
        replay.visibility = if (status == Status.FAIL) View.VISIBLE else View.GONE
        // Progress shows the spinner only, success shows cancel only, and failure shows cancel and
        // replay.
        cancel.visibility = if (status == Status.PROGRESS) View.GONE else View.VISIBLE
    }

    /**
     * A new listener replaces any earlier one.
     */
    fun setCancelClickListener(listener: () -> Unit) = cancel.setOnClickListener { listener() }

    fun setReplayClickListener(listener: () -> Unit) = replay.setOnClickListener { listener() }

    object BottomPanelSizes {
        /**
         * 56 dp converted to pixels for this screen.
         */
        fun panelHeight(): Int = Screen.dp(56)
    }
}
