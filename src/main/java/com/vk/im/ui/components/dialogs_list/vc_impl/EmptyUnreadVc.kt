/*
 * Lazily inflated empty state for the unread dialogs list, offering a request count label and a
 * switch to all dialogs, which both report clicks through UnreadCallback. A count set before
 * inflation is stored and applied once onInflate runs.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.View
import com.vk.extensions.ViewExt
import com.vk.extensions.ViewExt.setSafeOnClickListener
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.LazyVc
import com.vk.im.ui.views.msg.MsgRequestCountLabelView

class EmptyUnreadVc(layoutId: Int, rootView: View, internal val callback: UnreadCallback): LazyVc(layoutId, rootView) {
    private lateinit var labelView: MsgRequestCountLabelView
    private lateinit var switchView: View
    /**
     * Kept across inflation so setCount works before the view exists; zero or a negative value
     * hides the label.
     */
    private var count: Int = 0

    private fun updateLabel() {
        if (isInflated()) {
            labelView.visibility = if ((count) > 0) View.VISIBLE else View.GONE
            labelView.count = this.count
        }
    }

    fun setCount(count: Int) {
        this.count = count
        updateLabel()
    }

    interface UnreadCallback {
        fun onSwitchClick()
        fun onLabelClick()
    }

    override fun onInflate(view: View) {
        labelView = view.findViewById(R.id.label)
        labelView.setSafeOnClickListener(EmptyUnreadVcOnInflateClosure(this))
        updateLabel()

        switchView = view.findViewById(R.id.dialogs_empty_switch_to_all)
        switchView.setSafeOnClickListener { callback.onSwitchClick() }
    }

    fun setShown(shown: Boolean) {
        if (shown) {
            inflate()
            ViewExt.show(inflatedView())
        } else if (isInflated()) {
            ViewExt.hide(inflatedView())
        }
    }
}
