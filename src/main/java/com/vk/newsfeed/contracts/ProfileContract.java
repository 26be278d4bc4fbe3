/*
 * Declares the callbacks a profile screen gives its presenter: the hosting activity, a signal when
 * the profile arrives or changes, and the header view once built.
 */
package com.vk.newsfeed.contracts;

import android.support.v4.app.FragmentActivity;
import com.dalsaza.lite.api.ExtendedUserProfile;
import com.vk.profile.ui.header.BaseHeaderView;

/** A profile screen and its presenter. */
public interface ProfileContract {

    interface ProfileView<T extends ExtendedUserProfile> {
        FragmentActivity getActivity();

        /** The profile loaded: the screen shows it. */
        void onProfileLoaded(T profile);

        /** The profile changed: the screen shows it again. */
        void refresh();

        /** The header that shows the profile, once made. */
        BaseHeaderView getHeaderView();
    }
}
