/*
 * Lazily inflated empty state for the main dialogs list, with a clickable request count label.
 * setCount can be called before inflation because the count is kept in a field and applied by
 * onInflate, so the label is correct either way.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.View
import com.vk.core.util.ContextExt
import com.vk.extensions.ViewExt
import com.vk.extensions.ViewExt.setSafeOnClickListener
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.LazyVc
import com.vk.im.ui.views.EmptyViewForList
import com.vk.im.ui.views.msg.MsgRequestCountLabelView

class EmptyMainVc(layoutId: Int, rootView: View, private val callback: MainCallback): LazyVc(layoutId, rootView) {
    private lateinit var labelView: MsgRequestCountLabelView
    private lateinit var emptyView: EmptyViewForList
    /**
     * Last requested count; only values above zero make the label visible.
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

    interface MainCallback {
        fun onLabelClick()
    }

    override fun onInflate(view: View) {
        val context = view.context

        labelView = view.findViewById(R.id.label)
        // Label clicks are forwarded to the callback passed at construction.
        labelView.setSafeOnClickListener { callback.onLabelClick() }
        updateLabel()
        emptyView = view.findViewById(R.id.empty)
        emptyView.setIcon(ContextExt.getDrawableCompat(context, R.drawable.vkim_empty_chats_list))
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
