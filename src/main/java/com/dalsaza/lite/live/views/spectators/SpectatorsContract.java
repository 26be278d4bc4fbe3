/*
 * Pairs the live header's views with their presenter. The View receives the author, the viewer
 * count, the elapsed seconds and the timer state. The Presenter answers author, close, action and
 * refresh clicks, and isAuthorClickable tells whether an author tap can be acted on.
 */
package com.dalsaza.lite.live.views.spectators;

import com.dalsaza.lite.live.base.BaseView;
import com.vk.dto.common.VerifyInfo;

/** The header of a live video: its author, how many watch it and for how long it goes on. */
public interface SpectatorsContract {
    interface Presenter {
        boolean isAuthorClickable();

        void onAuthorClick();

        void onCloseClick();

        void onActionClick();

        void onRefresh();
    }

    interface View extends BaseView<Presenter> {
        void setCurrentViewers(int count);

        void setTimeText(int sec);

        void bindUser(String displayName, String imageUrl, boolean hasVerifyInfo, boolean isVerified, VerifyInfo verifyInfo);

        void setViewersVisible(boolean visible, int viewersCount);

        void showTimer();

        void hideViewers();
    }
}
