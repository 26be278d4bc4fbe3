/*
 * Only relays: a tap and a long tap on a dialog row each become the matching notify call on the
 * DialogsListVc given at construction.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import com.vk.im.engine.models.dialogs.Dialog;

/** Hands the rows' taps to the list's view controller. */
class AdapterCallbackImpl implements Adapter.Callback
{
    private final DialogsListVc vc;

    AdapterCallbackImpl(DialogsListVc vc)
    {
        this.vc = vc;
    }

    @Override
    public void onDialogClick(Dialog dialog)
    {
        vc.notifyDialogClick(dialog);
    }

    @Override
    public void onDialogLongClick(Dialog dialog)
    {
        vc.notifyDialogLongClick(dialog);
    }
}
