/*
 * Builds the music screen in code and connects it to a TabbedMusicModel for tracks and to that
 * model's PlaylistsModel for playlists. page makes both pages once, and PagesAdapter hands them to
 * the pager. While attached, the container is a callback of both models: their callbacks copy data
 * into the adapters and update each page's status line. Attaching restores the selected tab and
 * redraws both pages from current data; detaching unregisters.
 */
package com.vk.music.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.lite.R;
import com.vk.core.util.Screen;
import com.vk.dto.music.Playlist;
import com.vk.music.AudioPlayerActivity;
import com.vk.music.PlayerRefer;
import com.vk.music.fragment.PlaylistFragment;
import com.vk.music.model.PlaylistsModel;
import com.vk.music.model.PlaylistsModel$Callback;
import com.vk.music.model.TabbedMusicModel;
import com.vk.music.model.impl.PlayerModelImpl;
import com.vk.music.ui.playlist.PlaylistItemsAdapter;
import com.vk.music.ui.track.MusicTrackItemsAdapter;

import java.util.List;

/**
 * The music screen: a title bar with the search button, tabs "tracks" and "playlists" over a pager with one list a tab. Each list
 * loads its next page near its end; a tap on a track plays it and opens the player, on a playlist its page.
 */
@SuppressLint("ViewConstructor")
public class MusicTabbedContainer extends LinearLayout implements TabbedMusicModel.Callback, PlaylistsModel$Callback {
    /**
     * Each page's LastReachedScrollListener is built with this threshold.
     */
    static final int LOAD_MORE_THRESHOLD = 5;

    final Activity activity;
    private final TabbedMusicModel model;
    final TabLayout tabs;
    final ViewPager pager;
    private final MusicTrackItemsAdapter tracksAdapter = new MusicTrackItemsAdapter();
    private final PlaylistItemsAdapter playlistsAdapter = new PlaylistItemsAdapter();
    private final TextView tracksStatus;
    private final TextView playlistsStatus;
    /**
     * The tracks page is at index 0 and the playlists page at 1, matching the order in which the
     * tabs are added.
     */
    private final View[] pages;

    public MusicTabbedContainer(Activity activity, TabbedMusicModel model) {
        super(activity);
        this.activity = activity;
        this.model = model;
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        title.setText(R.string.music_title);
        title.setTextSize(20);
        title.setTextColor(0xff222222);
        title.setPadding(Screen.dp(16), 0, 0, 0);
        bar.addView(title, new LayoutParams(0, Screen.dp(56), 1f));
        title.setGravity(Gravity.CENTER_VERTICAL);
        TextView search = new TextView(activity);
        search.setId(R.id.music_search_button);
        search.setText(R.string.search);
        search.setTextColor(0xff2a5885);
        search.setGravity(Gravity.CENTER_VERTICAL);
        search.setPadding(Screen.dp(16), 0, Screen.dp(16), 0);
        search.setOnClickListener(new MusicTabbedContainer$1(this));
        bar.addView(search, new LayoutParams(LayoutParams.WRAP_CONTENT, Screen.dp(56)));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(56)));

        tabs = new TabLayout(activity);
        tabs.setId(R.id.music_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.music_tab_tracks));
        tabs.addTab(tabs.newTab().setText(R.string.music_tab_playlists));
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Created before the pages because page places each status over its list; click handlers
        // are attached afterwards.
        tracksStatus = new TextView(activity);
        playlistsStatus = new TextView(activity);
        // Each page's end-of-list load uses the same call as its status-line retry below.
        pages = new View[]{
                page(tracksAdapter, tracksStatus, model::loadTracks),
                page(playlistsAdapter, playlistsStatus, () -> model.playlistsModel().loadMore())
        };
        // A tap retries the page's load. showStatus makes the status clickable only while it shows
        // an error, so the empty message ignores taps.
        tracksStatus.setOnClickListener(v -> model.loadTracks());
        playlistsStatus.setOnClickListener(v -> model.playlistsModel().loadMore());
        tracksAdapter.setOnItemClickListener((view, track) -> {
            // Plays the tapped track through the player that PlayerModelImpl.getInstance returns,
            // then opens the full player screen over this one.
            PlayerModelImpl.getInstance().play(track, PlayerRefer.USER_MUSIC);
            activity.startActivity(new Intent(activity, AudioPlayerActivity.class));
            // A Java lambda standing for a Kotlin function type must return Unit.
            return kotlin.Unit.INSTANCE;
        });
        playlistsAdapter.setOnItemClickListener((view, playlist) -> {
            PlaylistFragment.open(activity, playlist);
            return kotlin.Unit.INSTANCE;
        });

        pager = new ViewPager(activity);
        pager.setId(R.id.music_pager);
        pager.setAdapter(new PagesAdapter(pages));
        // Swipes update the selected tab; tab selection is handled by MusicTabbedContainer$3,
        // which is given the pager and the model.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new MusicTabbedContainer$3(this, pager, model));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Builds one page: a list and a status line stacked in a frame, with the status hidden until
     * showStatus shows it. loadMore runs whenever the list's LastReachedScrollListener fires.
     */
    private View page(RecyclerView.Adapter<?> adapter, TextView status, Runnable loadMore) {
        Activity ctx = activity;
        FrameLayout page = new FrameLayout(ctx);
        RecyclerView list = new RecyclerView(ctx);
        LinearLayoutManager lm = new LinearLayoutManager(ctx);
        list.setLayoutManager(lm);
        list.setAdapter(adapter);
        LastReachedScrollListener scroll = new LastReachedScrollListener(lm, LOAD_MORE_THRESHOLD);
        scroll.setOnLastReachedListener(loadMore::run);
        list.addOnScrollListener(scroll);
        page.addView(list, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        status.setGravity(Gravity.CENTER);
        status.setTextColor(0xff777777);
        status.setVisibility(GONE);
        // Added after the list so it draws over the list, filling the page.
        page.addView(status, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return page;
    }

    /** One page a tab. (A named class: the first commit's MusicTabbedContainer$1 and $3 hold the anonymous names.) */
    static final class PagesAdapter extends PagerAdapter {
        private final View[] pages;

        PagesAdapter(View[] pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, because instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view objects are added and removed again as the user pages, so each page
            // keeps its list, adapter and scroll listener.
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** The tab shown at a pager position. */
    static TabbedMusicModel.Tab toTab(int position) {
        // Maps by declaration order of Tab, so position 0 gives Tab's first constant; a position
        // past its size throws.
        return TabbedMusicModel.Tab.values()[position];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Callbacks are registered only while attached, so a detached screen gets no updates.
        model.addCallback(this);
        model.playlistsModel().addCallback(this);
        // With no tab chosen yet, the tracks tab is the default.
        TabbedMusicModel.Tab tab = model.getSelectedTab() != null ? model.getSelectedTab() : TabbedMusicModel.Tab.tracks;
        // Moves the pager to the tab's page by ordinal, the reverse of toTab.
        pager.setCurrentItem(tab.ordinal());
        model.selectTab(tab);
        // Redraws both pages from data the models already hold, since this view was not registered
        // for changes made while it was detached.
        onTracksLoaded(model);
        onPlaylistsChanged(model.playlistsModel());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super, so no callback reaches a view on its way out.
        model.removeCallback(this);
        model.playlistsModel().removeCallback(this);
        super.onDetachedFromWindow();
    }

    /**
     * An error wins over empty. With an error, music_error shows and is tappable to retry. With
     * empty alone, music_empty shows and ignores taps. With neither, the line is hidden; for
     * example error false and empty true shows the empty text.
     */
    private static void showStatus(TextView status, boolean error, boolean empty) {
        status.setText(error ? R.string.music_error : R.string.music_empty);
        status.setVisibility(error || empty ? VISIBLE : GONE);
        status.setClickable(error);
    }

    @Override
    public void onTracksLoaded(TabbedMusicModel model) {
        tracksAdapter.setItems(new java.util.ArrayList<>(model.getTracks()));
        // Empty means no tracks and none left to load, so a list still paging in shows no empty
        // message; a later success also hides an earlier error.
        showStatus(tracksStatus, false, model.getTracks().isEmpty() && !model.hasMoreTracks());
    }

    @Override
    public void onTracksError(TabbedMusicModel model, Throwable error) {
        // The current rows are kept; only the status line changes, drawn over the list.
        showStatus(tracksStatus, true, false);
    }

    @Override
    public void onPlaylistsChanged(PlaylistsModel model) {
        playlistsAdapter.setItems(new java.util.ArrayList<>(model.getPlaylists()));
        // The playlists model keeps its own error, so the status follows it on every change.
        showStatus(playlistsStatus, model.getError() != null, model.getPlaylists().isEmpty() && !model.hasMore());
    }

    @Override
    public void onPlaylistsLoaded(PlaylistsModel model, List<Playlist> playlists) {
        // The newly loaded playlists are not used directly; the whole list is redrawn from the
        // model.
        onPlaylistsChanged(model);
    }
}
