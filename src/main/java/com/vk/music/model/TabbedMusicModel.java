/*
 * Choosing a tab may start that tab's first load. loadTracks fetches tracks in pages of 100 and
 * reports each result to the callbacks as onTracksLoaded or onTracksError. Playlists are kept in
 * their own model. The owner id is fixed at construction and used by both loads.
 */
package com.vk.music.model;

import com.vk.api.audio.AudioGet;
import com.vk.dto.music.MusicTrack;
import com.vk.music.engine.ObservableModel;
import com.vk.music.model.impl.MusicTrackModelImpl;
import com.vk.music.playlist.MusicPlaylistsModelImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The music screen's state: which tab is chosen, the owner's tracks (tab "tracks") and playlists (tab
 * "playlists"). A tab's data is loaded the first time the tab is chosen.
 */
public class TabbedMusicModel extends ObservableModel<TabbedMusicModel.Callback> {

    public enum Tab {
        tracks,
        playlists
    }

    public interface Callback {
        void onTracksLoaded(TabbedMusicModel model);

        void onTracksError(TabbedMusicModel model, Throwable error);
    }

    static final int PAGE_SIZE = 100;

    private final int ownerId;
    private final MusicPlaylistsModelImpl playlistsModel;
    private final MusicTrackModelImpl trackModel = new MusicTrackModelImpl();
    private final List<MusicTrack> tracks = new ArrayList<>();
    /**
     * Null until the first selectTab, so choosing any tab the first time counts as a change.
     */
    private Tab selectedTab;
    /**
     * -1 means no page has arrived yet; a failed first load leaves it at -1, so switching away and
     * back retries.
     */
    private int tracksTotal = -1;
    private boolean tracksLoading;

    public TabbedMusicModel(int ownerId) {
        this.ownerId = ownerId;
        this.playlistsModel = new MusicPlaylistsModelImpl(ownerId);
    }

    public int getOwnerId() {
        return ownerId;
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    public void selectTab(Tab tab) {
        if (tab == selectedTab) {
            return;
        }
        selectedTab = tab;
        if (tab == Tab.tracks && tracksTotal < 0) {
            loadTracks();
        } else if (tab == Tab.playlists && playlistsModel.getPlaylists().isEmpty()) {
            playlistsModel.loadMore();
        }
    }

    public List<MusicTrack> getTracks() {
        return tracks;
    }

    public boolean hasMoreTracks() {
        // With 250 tracks this is true after 100 and after 200 are loaded, and false at 250.
        return tracksTotal < 0 || tracks.size() < tracksTotal;
    }

    /** Loads the next page of the owner's tracks. */
    public void loadTracks() {
        // Ignores calls while a page is pending or after the last page, so offsets never overlap.
        if (tracksLoading || !hasMoreTracks()) {
            return;
        }
        tracksLoading = true;
        // The offset is the number of tracks already held, so each page follows the last without
        // gaps.
        new AudioGet(ownerId, 0, tracks.size(), PAGE_SIZE).toUiObservable().subscribe(page -> {
            tracksLoading = false;
            tracksTotal = page.getTotal();
            tracks.addAll(page.getList());
            notifyCallbacks(c -> c.onTracksLoaded(this));
        }, th -> {
            tracksLoading = false;
            notifyCallbacks(c -> c.onTracksError(this, th));
        });
    }

    public PlaylistsModel playlistsModel() {
        return playlistsModel;
    }

    public MusicTrackModelImpl trackModel() {
        return trackModel;
    }
}
