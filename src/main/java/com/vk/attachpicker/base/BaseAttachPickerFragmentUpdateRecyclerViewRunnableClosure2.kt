package com.vk.attachpicker.base

import com.dalsaza.lite.ViewUtils

internal class BaseAttachPickerFragmentUpdateRecyclerViewRunnableClosure2(private val fragment: BaseAttachPickerFragment) : () -> Runnable {

    override fun invoke(): Runnable {
        return createRecyclerViewRunnable()
    }

    fun createRecyclerViewRunnable(): Runnable {
        return object : Runnable {
            override fun run() {
                val list = fragment.getPaginatedView() ?: return
                val recyclerView = list.recyclerView ?: return
                // Rebinds only when the recycler view reports false from isComputingLayout; otherwise, if the
                // fragment's isStillAdded() is true, tries again later.
                if (!recyclerView.isComputingLayout) {
                    recyclerView.adapter?.notifyDataSetChanged()
                } else if (fragment.isStillAdded()) {
                    // Removes any pending copy first so repeated calls keep at most one retry
                    // queued, 200 ms later.
                    ViewUtils.removeCallbacks(this)
                    ViewUtils.postDelayed(this, 200)
                }
            }
        }
    }
}
