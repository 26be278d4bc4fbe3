package com.vk.lists

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A list view with its loading, empty and error states, driven by a PaginationHelper. */
abstract class AbstractPaginatedView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context!!, attrs, defStyleAttr) {

    enum class LayoutType { LINEAR, GRID }

    /** Hears which state the view shows. */
    interface UiStateCallbacks {
        fun onLoading() {}
        fun onEmptyViewShown() {}
        fun onError() {}
        fun onItems() {}
    }

    var uiStateCallbacks: UiStateCallbacks? = null
        @JvmName("assignUiStateCallbacks") set

    fun setUiStateCallbacks(callbacks: UiStateCallbacks?) {
        uiStateCallbacks = callbacks
    }

    abstract fun showLoading()
    abstract fun showEmpty()
    abstract fun showError(retry: () -> Unit)
    abstract fun showList()
}
