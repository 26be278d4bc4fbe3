/*
 * Feeds the dialogs list from a StateList and a StateComposing set by the list's view controller,
 * and each setter redraws every row. A row's tap goes to the holder's listener, the one
 * AdapterDialogCallback built on this adapter and shared by all holders; a long tap is wired here
 * to the callback.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.vk.im.engine.models.dialogs.Dialog;

/**
 * The rows of the dialogs list: one {@link VhDialog} a dialog of the state list (none while there is no list).
 */
class Adapter extends RecyclerView.Adapter<VhDialog>
{
    /** Where the rows' taps go. */
    interface Callback
    {
        void onDialogClick(Dialog dialog);

        void onDialogLongClick(Dialog dialog);
    }

    Callback callback;
    private StateList stateList;
    private StateComposing stateComposing;
    private final AdapterDialogCallback dialogCallback = new AdapterDialogCallback(this);

    void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    void setStateList(StateList stateList)
    {
        this.stateList = stateList;
        notifyDataSetChanged();
    }

    void setStateComposing(StateComposing stateComposing)
    {
        this.stateComposing = stateComposing;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // With no list yet there are no rows, so onBindViewHolder never reads a null stateList.
        return stateList == null ? 0 : stateList.dialogs.size();
    }

    @Override
    public VhDialog onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final VhDialog holder = VhDialog.create(parent, dialogCallback);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The dialog is read at tap time because a holder is rebound to other dialogs; the
                // long tap is consumed even when no callback is set.
                if (callback != null)
                    callback.onDialogLongClick(holder.getDialog());
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VhDialog holder, int position)
    {
        Dialog dialog = stateList.dialogs.get(position);
        // A dialog missing from lastMsgs gets a null last message, and without a StateComposing no
        // row shows typing.
        holder.bind(dialog, stateList.lastMsgs.get(dialog.getId()), stateList.profiles,
                stateComposing != null && stateComposing.isComposing(dialog.getId()));
    }
}
