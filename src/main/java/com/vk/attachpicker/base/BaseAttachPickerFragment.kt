/*
 * Gives every picker page one way to rebind its list. Subclasses supply the paginated view and
 * call updateRecyclerView after their data changes.
 */
package com.vk.attachpicker.base

import android.support.v7.widget.RecyclerView
import com.vk.core.fragments.BaseFragment
import com.vk.lists.RecyclerPaginatedView

/**
 * Base of the attach picker's pages: each shows its items in a paginated list; updateRecyclerView rebinds it, or,
 * while the list is laying out, tries again later as long as the page is still added.
 */
abstract class BaseAttachPickerFragment : BaseFragment() {
    /**
     * Built on first use from the closure's invoke, which receives this fragment, and then reused
     * for every rebind.
     */
    private val updateRecyclerViewRunnable by lazy { BaseAttachPickerFragmentUpdateRecyclerViewRunnableClosure2(this).invoke() }

    abstract fun getPaginatedView(): RecyclerPaginatedView?

    /** Whether the page is still added, so a rebind put off is worth trying again. */
    fun isStillAdded(): Boolean = isAdded

    fun updateRecyclerView() {
        // Runs the same runnable on every call.
        updateRecyclerViewRunnable.run()
    }
}
