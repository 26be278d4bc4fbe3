/*
 * Pairs the error view with a presenter that only has to handle a retry.
 */
package com.dalsaza.lite.live.views.error;

import com.dalsaza.lite.live.base.BaseView;

/** The error state of a live screen, with its retry. */
public interface ErrorContract {
    interface Presenter {
        void onRetry();
    }

    interface View extends BaseView<Presenter> {
    }
}
