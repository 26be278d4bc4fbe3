package com.dalsaza.lite.live.views.live;

import com.dalsaza.lite.live.views.error.ErrorContract;

/**
 * Error screen callback whose retry reloads the owning live presenter.
 */
class LivePresenter$4 implements ErrorContract.Presenter {
    final LivePresenter presenter;

    LivePresenter$4(LivePresenter livePresenter) {
        this.presenter = livePresenter;
    }

    @Override
    public void onRetry() {
        presenter.reload();
    }
}
