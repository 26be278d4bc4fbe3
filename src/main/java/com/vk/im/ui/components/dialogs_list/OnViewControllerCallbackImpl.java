/*
 * Adapts view-controller events to DialogsListPresenter calls. Most events are forwarded
 * one-to-one to the presenter fixed at construction. The two dialog click events are routed by the
 * presenter's current mode, which is read on every call, so a mode change takes effect from the
 * next click.
 */
package com.vk.im.ui.components.dialogs_list;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.ui.components.common.DialogsFilterChangeSource;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVcCallback;

/**
 * Реализация {@link DialogsListPresenter} слушателя от {@link com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc}
 */
class OnViewControllerCallbackImpl implements DialogsListVcCallback
{

    private final DialogsListPresenter presenter;

    public OnViewControllerCallbackImpl(DialogsListPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onReloadRequested()
    {
        presenter.reload();
    }

    @Override
    public void onScrollingStarted()
    {
        presenter.onScrollingStarted();
    }

    @Override
    public void onScrolledToTop()
    {
        presenter.onScrolledToTop();
    }

    @Override
    public void onScrolledToBottom()
    {
        presenter.onScrolledToBottom();
    }

    @Override
    public void onPullToRefresh()
    {
        // Pull-to-refresh maps to refresh, which is separate from the reload used by
        // onReloadRequested.
        presenter.refresh();
    }

    @Override
    public void onFilterChanged(DialogsFilter filter, DialogsFilterChangeSource source)
    {
        presenter.changeFilter(filter, source);
    }

    @Override
    public void onLoadMoreRequested(Object dataState)
    {
        presenter.loadMore(dataState);
    }

    @Override
    public void onDialogClicked(Dialog dialog)
    {
        // Only GROUP mode handles this click; in any other mode the call returns without effect.
        switch (presenter.getMode())
        {
            case GROUP:
                presenter.handleDialogClick(dialog);
                break;
        }
    }

    @Override
    public void onDialogLongClicked(Dialog dialog)
    {
        presenter.handleDialogLongClick(dialog);
    }

    @Override
    public void onDialogActionRequested(Dialog dialog)
    {
        presenter.requestDialogActions(dialog);
    }

    @Override
    public void onDialogPinChanged(Dialog dialog, boolean isChecked)
    {
        presenter.changeDialogPin(dialog, isChecked);
    }

    @Override
    public void onDialogMuteChanged(Dialog dialog, boolean isChecked)
    {
        presenter.changeDialogMute(dialog, isChecked);
    }

    @Override
    public void onDialogSelected(Dialog dialog)
    {
        presenter.selectDialog(dialog);
    }

    @Override
    public void onDialogInfoClicked(Dialog dialog, ProfilesSimpleInfo profilesSimpleInfo)
    {
        // GROUP opens the dialog with the given profiles, CONTACTS picks it through chooseDialog,
        // and every other mode ignores the click.
        switch (presenter.getMode())
        {
            case GROUP:
                presenter.openDialog(dialog, profilesSimpleInfo);
                break;
            case CONTACTS:
                presenter.chooseDialog(dialog, profilesSimpleInfo);
                break;
        }
    }

    @Override
    public void onDialogStateChanged(Dialog dialog, boolean isSelected)
    {
        presenter.changeDialogState(dialog, isSelected);
    }

}
