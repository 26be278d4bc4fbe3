/*
 * Loads one video through VideoGet, picks a display State from its live flags, and pushes its
 * owner and counters into both spectators headers. Only after that first success does it start the
 * spectators, gift catalog and recommended requests. All requests share one CompositeDisposable:
 * reload clears it before asking again, and release disposes it for good. The header, "now" list
 * and gifts callbacks all read the owner and spectators fields that onLoaded fills.
 */
package com.dalsaza.lite.live.views.live;

import android.app.Activity;

import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.api.models.CatalogedGift;
import com.dalsaza.lite.api.models.VideoOwner;
import com.dalsaza.lite.live.views.error.ErrorContract;
import com.dalsaza.lite.live.views.gifts.GiftsAdapter;
import com.dalsaza.lite.live.views.gifts.GiftsContract;
import com.dalsaza.lite.live.views.i.NowAdapter;
import com.dalsaza.lite.live.views.i.NowContract;
import com.dalsaza.lite.live.views.recommended.RecommendedPresenter;
import com.dalsaza.lite.live.views.spectators.SpectatorsContract;
import com.dalsaza.lite.utils.L;
import com.vk.api.gifts.GiftsGetCatalog;
import com.vk.api.video.VideoGet;
import com.vk.api.video.VideoGetLiveSpectators;
import com.vk.core.util.ContextExt;
import com.vk.core.util.TimeUtils;
import com.vk.dto.common.VideoFile;
import com.vk.profile.ui.BaseProfileFragment;

import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Drives the live screen of one video: loads it (video.get; a failure shows the error view, whose retry loads
 * again), binds its owner and counters to the spectators header and inline count, then loads who watches now
 * (the "now" list: the first few, or all once expanded), the gifts, and the other lives (RecommendedPresenter).
 */
public class LivePresenter implements SpectatorsContract.Presenter, NowContract.Presenter, GiftsContract.Presenter {

    /**
     * Display states of the live presenter, starting from NOT_INITED.
     */
    enum State
    {
        NOT_INITED,
        LIVE,
        UPCOMING,
        FINISHED,
        FINISHED_PLAY
    }

    /** How many spectators the "now" list shows until it is expanded. */
    private static final int NOW_COLLAPSED = 3;

    private final LiveView view;
    private final int ownerId;
    private final int videoId;
    private final RecommendedPresenter recommendedPresenter;
    private final NowAdapter nowAdapter = new NowAdapter();
    private final GiftsAdapter giftsAdapter = new GiftsAdapter(this);
    private final CompositeDisposable requests = new CompositeDisposable();
    /**
     * Package-visible and set only in onLoaded, so it stays NOT_INITED until a load succeeds.
     */
    State state = State.NOT_INITED;
    /**
     * Null until the first successful load, which is what isAuthorClickable tests.
     */
    private VideoOwner owner;
    /**
     * Starts empty so that onExpandedChanged works before any spectators have arrived.
     */
    private List<UserProfile> spectators = Collections.emptyList();

    public LivePresenter(LiveView view, int ownerId, int videoId) {
        this.view = view;
        this.ownerId = ownerId;
        this.videoId = videoId;
        // Error screen callback whose retry reloads the owning live presenter.
        view.errorView.setPresenter(new ErrorContract.Presenter() {
            @Override
            public void onRetry() {
                reload();
            }
        });
        view.spectatorsView.setPresenter(this);
        view.spectatorsInlineView.setPresenter(this);
        view.nowView.setPresenter(this);
        view.nowView.setupAdapter(nowAdapter);
        view.giftsView.setAdapter(giftsAdapter);
        recommendedPresenter = new RecommendedPresenter(view.recommendedView);
    }

    public void reload() {
        // Clearing disposes the pending video, spectators and gifts requests, so a late answer
        // from an earlier load can't overwrite this one. The container stays usable afterwards,
        // unlike after release.
        requests.clear();
        // The video is asked for as "ownerId_videoId", so owner 5 and video 12 give "5_12".
        requests.add(new VideoGet(ownerId, ownerId + "_" + videoId).toUiObservable().subscribe(this::onLoaded, e -> view.showError(true)));
    }

    public void release() {
        // A disposed CompositeDisposable also disposes anything added later, so a reload after
        // release starts no requests.
        requests.dispose();
    }

    private void onLoaded(List<VideoOwner> owners) {
        view.showError(false);
        owner = owners.get(0);
        VideoFile video = owner.video;
        // The flags are checked in order: live, then upcoming, then finished. A video with none of
        // them ends as FINISHED_PLAY.
        state = video.isLive() ? State.LIVE : video.isLiveUpcoming() ? State.UPCOMING : video.isLiveFinished() ? State.FINISHED : State.FINISHED_PLAY;
        for (SpectatorsContract.View header : new SpectatorsContract.View[] {view.spectatorsView, view.spectatorsInlineView}) {
            header.bindUser(owner.name, owner.photo, owner.verifyInfo.getVerified(), owner.verifyInfo.getVerified(), owner.verifyInfo.getVerified() ? owner.verifyInfo : null);
            header.setCurrentViewers(video.spectators);
            if (state == State.LIVE) {
                // The timer starts from the seconds since video.date, so a date 90 s before
                // TimeUtils.currentTime() gives 90.
                header.setViewersVisible(true, video.viewsCount);
                header.setTimeText(TimeUtils.currentTime() - video.date);
                header.showTimer();
            } else {
                header.hideViewers();
            }
        }
        recommendedPresenter.refresh(ownerId);
        // These requests join the same container, so reload or release cancels them too, and their
        // failures are only logged.
        requests.add(new VideoGetLiveSpectators(ownerId, videoId).toUiObservable().subscribe(users -> {
            spectators = users;
            onExpandedChanged();
        }, L::error));
        requests.add(new GiftsGetCatalog().toUiObservable().subscribe(giftsAdapter::setGifts, L::error));
    }

    @Override
    public void onExpandedChanged() {
        view.nowView.setCount(spectators.size());
        // Collapsed, the list shows at most NOW_COLLAPSED spectators: 10 give the first 3, 2 give
        // both, and none gives an empty list. The count set above stays the full total.
        nowAdapter.setItems(view.nowView.getExpanded() ? spectators : spectators.subList(0, Math.min(NOW_COLLAPSED, spectators.size())));
    }

    @Override
    public void onGiftClick(CatalogedGift gift) {
        giftsAdapter.setSelected(gift);
    }

    @Override
    public boolean isAuthorClickable() {
        // False until onLoaded has set the owner, which onAuthorClick reads.
        return owner != null;
    }

    @Override
    public void onAuthorClick() {
        new BaseProfileFragment.Builder(owner.id).open(view.getContext());
    }

    @Override
    public void onCloseClick() {
        // The view's context may not lead to an activity, and then nothing is finished.
        Activity activity = ContextExt.toActivity(view.getContext());
        if (activity != null) activity.finish();
    }

    /** The header has no action of its own on this screen. */
    @Override
    public void onActionClick() {
    }

    @Override
    public void onRefresh() {
        // A refresh from the header reloads everything, the same way the error view's retry does.
        reload();
    }
}
