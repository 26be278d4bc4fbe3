/*
 * A focusable PopupWindow around a RecyclerView, built through Builder from either a caller's
 * adapter or a list of text actions. The builder keeps the popup it last built, so that an action
 * row can dismiss it after its click has run. Calling show on the builder builds a fresh popup
 * every time.
 */
package com.vk.core.dialogs.actionspopup

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.vk.core.util.Screen

/** A list of actions that drops down from an anchor view, shown in a popup window. */
class ActionsPopup private constructor(private val anchor: View, adapter: RecyclerView.Adapter<*>) {

    /**
     * Wrap-content in both directions, so the list's rows set the popup's size.
     */
    private val window = PopupWindow(RecyclerView(anchor.context).apply {
        layoutManager = LinearLayoutManager(anchor.context)
        this.adapter = adapter
        setBackgroundResource(android.R.drawable.dialog_holo_light_frame)
    }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    /** Shows the popup under its anchor, with the system drop-down animation when [animated]. */
    fun show(animated: Boolean): ActionsPopup {
        // A style of 0 means no animation, so the popup appears at once.
        window.animationStyle = if (animated) android.R.style.Animation_Dialog else 0
        window.showAsDropDown(anchor)
        return this
    }

    fun dismiss() = window.dismiss()

    val isShowing: Boolean
        get() = window.isShowing

    class Builder(private val anchor: View, private val hideOnActionSelected: Boolean = true) {
        private var adapter: RecyclerView.Adapter<*>? = null
        private val actions = ArrayList<Pair<CharSequence, () -> Unit>>()
        /**
         * Set by build, so that the click handlers, bound later, can reach the popup.
         */
        private var popup: ActionsPopup? = null

        /** Rows of the popup come from this adapter instead of the added actions. */
        fun setAdapter(adapter: RecyclerView.Adapter<*>): Builder {
            this.adapter = adapter
            return this
        }

        fun addAction(text: CharSequence, onClick: () -> Unit): Builder {
            actions.add(text to onClick)
            return this
        }

        /**
         * A caller's adapter replaces the action list entirely, and actions added through
         * addAction are then never shown.
         */
        fun build(): ActionsPopup = ActionsPopup(anchor, adapter ?: ActionsAdapter()).also { popup = it }

        fun show(animated: Boolean): ActionsPopup = build().show(animated)

        private inner class ActionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = actions.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = TextView(parent.context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
                }
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val (text, onClick) = actions[position]
                (holder.itemView as TextView).text = text
                holder.itemView.setOnClickListener {
                    // The action runs first; the popup closes afterwards, and only when
                    // hideOnActionSelected is set.
                    onClick()
                    if (hideOnActionSelected) popup?.dismiss()
                }
            }
        }
    }
}
