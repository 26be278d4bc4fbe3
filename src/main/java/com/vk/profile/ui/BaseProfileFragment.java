package com.vk.profile.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.dalsaza.lite.api.ExtendedUserProfile;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.navigation.Navigator;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.ProfileContract;
import com.vk.profile.presenter.BaseProfilePresenter;
import com.vk.profile.presenter.ProfileStoriesView;
import com.vk.profile.ui.user.UserProfileFragment;

/**
 * A profile screen: a toolbar with the profile's name, its header, then its list. The presenter loads the profile of
 * the "uid" argument once the view is made; the screen then shows it and hands its stories to the stories view.
 */
public abstract class BaseProfileFragment<T extends ExtendedUserProfile, P extends BaseProfilePresenter<T>>
        extends EntriesListFragment<P> implements ProfileContract.ProfileView<T> {

    /** The profile screens open. */
    public static int instanceCount;

    protected T profile;
    protected int uid;
    protected Toolbar toolbar;

    /** The header over the list, which shows the profile. */
    protected abstract View createHeader(LayoutInflater inflater, ViewGroup container);

    public abstract ProfileStoriesView getStoriesView();

    /** Shows the profile loaded: its name in the toolbar, its header. */
    public abstract void updateViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        uid = getArguments() == null ? 0 : getArguments().getInt("uid");
        getPresenter().setUid(uid);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(inflater.getContext());
        column.addView(toolbar);
        column.addView(createHeader(inflater, column));
        RecyclerPaginatedView list = new RecyclerPaginatedView(inflater.getContext());
        list.setId(com.dalsaza.lite.R.id.paginated_view);
        column.addView(list, new LinearLayout.LayoutParams(-1, -1));
        return column;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPresenter().start();
    }

    @Override
    public void onDestroy() {
        instanceCount--;
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onProfileLoaded(T profile) {
        this.profile = profile;
        updateViews();
        getStoriesView().onStoriesLoaded(profile.storiesContainers);
    }

    @Override
    public void refresh() {
        if (profile != null) updateViews();
    }

    /** The stories loaded: the header shows them again. */
    public void updateStories() {
        refresh();
    }

    public void setTitle(CharSequence title) {
        if (toolbar != null) toolbar.setTitle(title);
    }

    /** Opens the profile of [uid]: a user's (a positive id) or a community's (negative). */
    public static class Builder extends Navigator {
        public Builder(int uid) {
            super(UserProfileFragment.class);
            args.putInt("uid", uid);
        }
    }
}
