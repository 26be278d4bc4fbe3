/*
 * Scroll listener for a list laid out by a LinearLayoutManager; the cast fails with any other
 * layout manager. After every scroll step it hands the fully visible range and the item count to
 * the DialogsListVc.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** After each scroll, asks for more dialogs when the end of the list is near. */
class RecyclerListener extends RecyclerView.OnScrollListener
{
    private final DialogsListVc vc;

    RecyclerListener(DialogsListVc vc)
    {
        this.vc = vc;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = lm.findFirstCompletelyVisibleItemPosition();
        int last = lm.findLastCompletelyVisibleItemPosition();
        // Both positions are -1 when no row is fully visible, as in an empty list, and then
        // nothing is reported.
        if (first != -1 && last != -1)
            DialogsListVc.access$1100(vc, "Scroll", first, last, lm.getItemCount());
    }
}
