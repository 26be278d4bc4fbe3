/*
 * A paginated list view with two plain flags and their getters and setters: reversed, off by
 * default, and swipe refresh, on by default. Setting either flag only stores the value.
 */
package com.vk.common.widget

import android.content.Context
import android.util.AttributeSet
import com.vk.lists.RecyclerPaginatedView

/** A paginated list that can also be read from its bottom up (reversed: the newest at the bottom, in view). */
class BottomSwipePaginatedView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerPaginatedView(context, attrs, defStyleAttr) {

    private var reversed = false
    private var swipeRefreshEnabled = true

    fun isReversed() = reversed

    fun setReversed(reversed: Boolean) {
        this.reversed = reversed
    }

    fun isSwipeRefreshEnabled() = swipeRefreshEnabled

    fun setSwipeRefreshEnabled(enabled: Boolean) {
        swipeRefreshEnabled = enabled
    }
}
