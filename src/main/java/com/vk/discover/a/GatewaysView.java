/*
 * Contract a screen view implements for its GatewaysPresenter: it builds a PaginationHelper from a
 * supplied builder, renders a GetGateways.Result, and toggles loading and refresh indicators.
 */
package com.vk.discover.a;

import com.vk.api.o.GetGateways;
import com.vk.lists.PaginationHelper;
import com.vk.lists.PaginationHelper.PaginationHelperBuilder;
import com.vk.screen.BaseScreenView;

public interface GatewaysView extends BaseScreenView<GatewaysPresenter> {

    PaginationHelper getPaginationHelper(PaginationHelperBuilder builder);

    void showGateways(GetGateways.Result result);

    void setLoadingVisible(boolean visible);

    void setRefreshing(boolean refresh);
}
