/*
 * Static forwarding layer for GatewaysPresenter: each method passes the presenter unchanged to the
 * same-named method of BaseScreenPresenterHelper, returning its result where there is one, and
 * adds no state or logic of its own.
 */
package com.vk.discover.a;

import com.vk.screen.BaseScreenPresenterHelper;

public final class GatewaysContractHelper {

    /**
     * The answer comes entirely from BaseScreenPresenterHelper; this class keeps no attachment
     * state.
     */
    public static boolean isAttached(final GatewaysPresenter presenter) {
        return BaseScreenPresenterHelper.isAttached(presenter);
    }

    public static void refresh(final GatewaysPresenter presenter) {
        BaseScreenPresenterHelper.refresh(presenter);
    }

    public static void onResume(final GatewaysPresenter presenter) {
        BaseScreenPresenterHelper.onResume(presenter);
    }

    public static void onPause(final GatewaysPresenter presenter) {
        BaseScreenPresenterHelper.onPause(presenter);
    }

    public static void onDestroy(final GatewaysPresenter presenter) {
        BaseScreenPresenterHelper.onDestroy(presenter);
    }

    public static void onStart(final GatewaysPresenter presenter) {
        BaseScreenPresenterHelper.onStart(presenter);
    }
}
