/*
 * Builds a hidden list view that spans the parent's width and keeps its top and bottom padding
 * equal to the last offsets set. Offsets are stored in fields, so they may arrive before or after
 * the view exists; the view's creation and each later change reapply them.
 */
package com.vk.mentions

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView

/**
 * The mention picker of [host]'s text input: a list over the screen, between the offsets, hidden until the host
 * has users to offer (this app's hosts offer none yet).
 */
class MentionSelectViewController(private val host: MentionSelectInterfaces) : MentionSelectInterfacesView {

    /**
     * Null until createView runs, so applyOffsets does nothing before then.
     */
    private var list: ListView? = null
    private var top = 0
    private var bottom = 0

    override fun createView(parent: ViewGroup): View {
        val view = ListView(parent.context)
        view.visibility = View.GONE
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        list = view
        applyOffsets()
        return view
    }

    override fun setTopOffset(offset: Int) {
        top = offset
        applyOffsets()
    }

    override fun setBottomOffset(offset: Int) {
        bottom = offset
        applyOffsets()
    }

    private fun applyOffsets() {
        list?.setPadding(0, top, 0, bottom)
    }
}
