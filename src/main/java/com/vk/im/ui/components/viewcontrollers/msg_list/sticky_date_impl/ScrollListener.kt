/*
 * Forwards RecyclerView scroll events to StickyDateBehaviour and tracks whether a scroll is in
 * progress, choosing between onScroll and update.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.sticky_date_impl

import android.support.v7.widget.RecyclerView
import com.vk.im.ui.components.viewcontrollers.msg_list.stickydate.StickyDateBehaviour

class ScrollListener(private val behaviour: StickyDateBehaviour) : RecyclerView.OnScrollListener() {

    /** Флаг показывает что пользователь в данный момент производит скролл */
    private var scrolling = false

    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        // Any non-idle state, dragging or settling, counts as scrolling; returning to idle
        // triggers update(false).
        scrolling = newState != RecyclerView.SCROLL_STATE_IDLE
        if (!scrolling) {
            behaviour.update(false)
        }
    }

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        if (scrolling) {
            behaviour.onScroll()
        } else {
            // Offsets reported while idle, as after a programmatic scroll or relayout, get
            // update(true) instead of onScroll.
            behaviour.update(true)
        }
    }
}
