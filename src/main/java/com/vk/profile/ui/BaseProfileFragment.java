/*
 * Base for profile screens built as a column of toolbar, header and paginated list. onCreate reads
 * the uid argument into the presenter and follows membership changes; onViewCreated starts the
 * load, and onProfileLoaded stores the profile, calls the subclass's updateViews and passes the
 * story containers to getStoriesView. Header buttons reach onAction through btnClickListener with
 * their tag as the action; Builder picks the user or community screen by the sign of the id.
 */
package com.vk.profile.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.dalsaza.lite.R;
import com.dalsaza.lite.api.ExtendedUserProfile;
import com.dalsaza.lite.data.Groups;
import com.dalsaza.lite.ui.holder.RecyclerHolder;
import com.vk.lists.DiffListDataSet;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.lists.SimpleAdapter;
import com.vk.navigation.Navigator;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.ProfileContract;
import com.vk.profile.adapter.BaseInfoItem;
import com.vk.profile.adapter.items.ViewInfoItem;
import com.vk.profile.presenter.BaseProfilePresenter;
import com.vk.profile.presenter.ProfileStoriesView;
import com.vk.profile.ui.community.CommunityFragment;
import com.vk.profile.ui.header.BaseHeaderView;
import com.vk.profile.ui.user.UserProfileFragment;
import io.reactivex.disposables.Disposable;
import me.grishka.appkit.views.UsableRecyclerView;

/**
 * A profile screen: a toolbar with the profile's name and menu, its header (by default the rows of [dataSet], the
 * header row first), then its list. The presenter loads the profile of the "uid" argument once the view is made; the
 * screen then shows it and hands its stories to the stories view. A header button's tag names its action.
 */
public abstract class BaseProfileFragment<T extends ExtendedUserProfile, P extends BaseProfilePresenter<T>>
        extends EntriesListFragment<P> implements ProfileContract.ProfileView<T> {

    /** The profile screens open. */
    public static int instanceCount;

    /**
     * Null until onProfileLoaded; refresh checks it, but updateToolbar, hasWallAccess and
     * toggleNotifications expect it set.
     */
    protected T profile;
    protected int uid;
    /**
     * Set in createView; setTitle tolerates null, updateMenu does not.
     */
    protected Toolbar toolbar;
    /** The rows of the profile's info, the header first. */
    protected final DiffListDataSet<BaseInfoItem> dataSet = new DiffListDataSet<>();
    /** The choice between the owner's posts and all posts on the wall; a row of its own when stories can be posted. */
    protected View selector;
    protected ViewInfoItem selectorItem;
    protected Object postingItemPresenter;
    protected BaseHeaderView header;
    protected View parallaxView;
    /**
     * The tapped view's tag must be a String, else the cast fails; CommunityHeaderView tags its
     * buttons this way.
     */
    protected final View.OnClickListener btnClickListener = v -> onAction(v, (String) v.getTag());
    private Disposable membership;

    /** The header over the list, which shows the profile: by default its info rows. */
    protected View createHeader(LayoutInflater inflater, ViewGroup container) {
        UsableRecyclerView rows = new UsableRecyclerView(inflater.getContext());
        rows.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        rows.setAdapter(new InfoAdapter(dataSet));
        return rows;
    }

    public abstract ProfileStoriesView getStoriesView();

    /** Shows the profile loaded: its name in the toolbar, its header. */
    public abstract void updateViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy, so it counts screens created but not yet
        // destroyed.
        instanceCount++;
        // No arguments means uid 0; Builder always puts one.
        uid = getArguments() == null ? 0 : getArguments().getInt("uid");
        // The presenter gets the uid here, before onViewCreated calls start.
        getPresenter().setUid(uid);
        // The user joined or left the community shown (here or elsewhere): the screen shows it.
        membership = Groups.getMemberStatusChanges().subscribe(id -> {
            // Only a change for this screen's uid redraws, from the profile already held; nothing
            // is loaded again.
            if (id == uid) refresh();
        });
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(inflater.getContext());
        column.addView(toolbar);
        // attachToRoot false: column's layout params apply, but the view is not added to column
        // here.
        selector = inflater.inflate(R.layout.profile_wall_selector, column, false);
        column.addView(createHeader(inflater, column));
        RecyclerPaginatedView list = new RecyclerPaginatedView(inflater.getContext());
        list.setId(R.id.paginated_view);
        // -1 is MATCH_PARENT both ways.
        column.addView(list, new LinearLayout.LayoutParams(-1, -1));
        return column;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started after the view exists because the result is drawn into it; each new view starts
        // a new load, cancelling one still running.
        getPresenter().start();
    }

    @Override
    public void onDestroy() {
        instanceCount--;
        // Subscribed in onCreate, so it is set by now.
        membership.dispose();
        // Cancels the load and dismisses the dialogs before the base class tears down.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onProfileLoaded(T profile) {
        this.profile = profile;
        updateViews();
        // Runs after updateViews, so the header is already filled when the stories arrive.
        getStoriesView().onStoriesLoaded(profile.storiesContainers);
    }

    @Override
    public void refresh() {
        // Before the first load there is nothing to draw, so this does nothing.
        if (profile != null) updateViews();
    }

    @Override
    public BaseHeaderView getHeaderView() {
        return header;
    }

    /** The stories loaded: the header shows them again. */
    public void updateStories() {
        refresh();
    }

    public void setTitle(CharSequence title) {
        if (toolbar != null) toolbar.setTitle(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
    }

    /** The toolbar's menu made again for the profile as it is now. */
    protected void updateMenu() {
        // Cleared first so items are not added twice; needs the toolbar from createView.
        toolbar.getMenu().clear();
        onCreateOptionsMenu(toolbar.getMenu(), new MenuInflater(getContext()));
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    protected void updateToolbar() {
        setTitle(profile.profile.getFullName());
    }

    /** The info rows shown again. */
    protected void refreshList() {
        // Marks every row changed so each is rebound; with no rows nothing happens.
        dataSet.notifyItemRangeChanged(0, dataSet.size());
    }

    protected boolean hasWallAccess() {
        // False for a blacklisted profile, the same test that makes photos the main section.
        return !profile.isBlacklisted();
    }

    /** The wall shown is of [ownerId]. */
    protected void setOwnerId(int ownerId) {
        // Only the presenter's uid changes; this fragment's uid, used for membership changes,
        // keeps its value.
        getPresenter().setUid(ownerId);
    }

    protected void showAvatarChange(String photo) {
        getPresenter().changeAvatar(photo);
    }

    /** Whether the user is told of the profile's new posts, switched. */
    protected void toggleNotifications() {
        // Only flips the field on the loaded profile.
        profile.isSubscribedToNotifications = !profile.isSubscribedToNotifications;
    }

    /** A header button tapped: [action] is its tag; "options" opens the more menu. */
    public void onAction(View v, String action) {
        // Every action is tracked first; of them only options is handled here, and calling equals
        // on the literal lets a null tag through.
        onActionTracked(action);
        if ("options".equals(action)) showMoreMenu(v);
    }

    public void onActionTracked(String action) {}

    public void showMoreMenu(View v) {}

    public void openStatistics() {}

    public void onContentReset() {}

    /** What the screen shows now, for the content tracker: 0 the profile. */
    public int getContentType() {
        return 0;
    }

    /** Shows the info rows, each by the holder its item makes. */
    private static class InfoAdapter extends SimpleAdapter<BaseInfoItem, RecyclerHolder<BaseInfoItem>> {
        InfoAdapter(DiffListDataSet<BaseInfoItem> rows) {
            super(rows);
        }

        @Override
        public int getItemViewType(int position) {
            // The row's own viewType, which onCreateViewHolder matches back to a row.
            return getItemAt(position).getViewType();
        }

        @SuppressWarnings("unchecked")
        @Override
        public RecyclerHolder<BaseInfoItem> onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder comes from the first row with the requested type, so rows sharing a type
            // must make interchangeable holders.
            for (BaseInfoItem item : getList()) {
                if (item.getViewType() == viewType) return (RecyclerHolder<BaseInfoItem>) item.createViewHolder(parent);
            }
            // Reached when no row has that type any more.
            throw new IllegalStateException("no row of type " + viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerHolder<BaseInfoItem> holder, int position) {
            holder.bindData(getItemAt(position));
        }
    }

    /** Opens the profile of [uid]: a user's (a positive id) or a community's (negative). */
    public static class Builder extends Navigator {
        public Builder(int uid) {
            // Negative ids open CommunityFragment; zero and positive ones open
            // UserProfileFragment.
            super(uid < 0 ? CommunityFragment.class : UserProfileFragment.class);
            // Read back in onCreate as the uid.
            args.putInt("uid", uid);
        }
    }
}
