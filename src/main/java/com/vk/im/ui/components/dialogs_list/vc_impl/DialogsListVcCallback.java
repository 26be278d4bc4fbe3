/*
 * Defines the events that the dialog list view controller and its popup helper raise toward the
 * presenter side; OnViewControllerCallbackImpl implements each one by calling
 * DialogsListPresenter. DialogsListVc calls the scroll, load-more, filter and click methods,
 * always after a null check.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.ui.components.common.DialogsFilterChangeSource;

/**
 * Слушатель для вью компонента списка диалогов
 */
public interface DialogsListVcCallback
{
    void onReloadRequested();

    void onDialogClicked(Dialog dialog);

    void onDialogInfoClicked(Dialog dialog, ProfilesSimpleInfo profilesSimpleInfo);

    void onDialogStateChanged(Dialog dialog, boolean isSelected);

    void onFilterChanged(DialogsFilter filter, DialogsFilterChangeSource source);

    /**
     * dataState is passed back unchanged from the updateList call, or is a fixed string after a
     * time broadcast.
     */
    void onLoadMoreRequested(Object dataState);

    void onPullToRefresh();

    void onDialogActionRequested(Dialog dialog);

    void onDialogPinChanged(Dialog dialog, boolean isChecked);

    void onScrollingStarted();

    void onDialogSelected(Dialog dialog);

    void onDialogMuteChanged(Dialog dialog, boolean isChecked);

    void onScrolledToTop();

    void onDialogLongClicked(Dialog dialog);

    void onScrolledToBottom();
}
