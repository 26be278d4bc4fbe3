/*
 * One object serves as the callback of both empty states, so their taps share one path. Each tap
 * becomes a notifyFilterChanged call on the DialogsListVc, always marked with EMPTY_VIEW as its
 * source.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.ui.components.common.DialogsFilterChangeSource;

/** The empty states' taps: the request label shows the requests, the switch shows all dialogs. */
class EmptyViewListener implements EmptyMainVc.MainCallback, EmptyUnreadVc.UnreadCallback
{
    private final DialogsListVc vc;

    EmptyViewListener(DialogsListVc vc)
    {
        this.vc = vc;
    }

    @Override
    public void onLabelClick()
    {
        vc.notifyFilterChanged(DialogsFilter.ONLY_REQUESTS, DialogsFilterChangeSource.EMPTY_VIEW);
    }

    @Override
    public void onSwitchClick()
    {
        vc.notifyFilterChanged(DialogsFilter.ALL, DialogsFilterChangeSource.EMPTY_VIEW);
    }
}
