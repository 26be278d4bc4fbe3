/*
 * Forwards dialog clicks from a row view holder to the adapter's callback field. That field is
 * read at click time, and the click is dropped while it is null.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import com.vk.im.engine.models.dialogs.Dialog;

/** Реализация слушателя событий {@link VhDialog.DialogListener}
 */
class AdapterDialogCallback implements VhDialog.DialogListener
{
    @Override
    public void onDialogClick(Dialog dialog)
    {
        if ( adapter.callback != null )
            adapter.callback.onDialogClick(dialog);
    }

    final Adapter adapter;

    AdapterDialogCallback(Adapter adapter) {
        this.adapter = adapter;
    }
}
