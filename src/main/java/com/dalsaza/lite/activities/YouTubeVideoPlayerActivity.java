/*
 * Plays one video in an embedded YouTube player fragment and shows its title and counters under a
 * toolbar and bottom bar that fade in and out. On resume, or through startPlayerIfNeeded,
 * startPlayer adds the fragment and initializes it; on success the player is stored, a
 * PlayerEventListener is attached, and the video id from the URL's "v" parameter is loaded. The
 * listener callbacks re-hide a control inside the player's views, restart the auto-hide timer, and
 * install a window-insets listener once. The playerFragment and youTubePlayer fields together mark
 * whether a player exists, and releasePlayer clears both so the next onResume builds a new one.
 */
package com.dalsaza.lite.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.R;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.util.StringUtils;
import com.vk.dto.common.VideoFile;
import com.dalsaza.lite.audio.AudioFacade;
import com.vk.libvideo.VideoUtils;

public class YouTubeVideoPlayerActivity extends BaseVideoActivity {

    /** The player fragment that the activity adds; a class of its own, so that the platform can re-create it. */
    public static class PlayerFragment extends YouTubePlayerFragment {
    }

    /**
     * Both being null means no player exists; startPlayerIfNeeded and onResume check both before
     * creating one, and releasePlayer resets both.
     */
    private YouTubePlayerFragment playerFragment;
    private YouTubePlayer youTubePlayer;

    /**
     * A new instance is attached on each successful initialization, so its per-instance state
     * starts fresh for every player.
     */
    private class PlayerEventListener implements YouTubePlayer.PlayerStateChangeListener {
        /**
         * Makes the insets listener install only on the first onLoaded of this listener instance;
         * a re-created player gets a new listener and installs it again.
         */
        private boolean insetsApplied;

        public void a() {
            YouTubeVideoPlayerActivity.hideWatermark(playerFragment);
        }

        public void onError(YouTubePlayer.ErrorReason errorReason) {
            // An unexpected service disconnection releases the player, which nulls both fields so
            // the next onResume starts a fresh fragment; any other error only re-hides the
            // control.
            if (errorReason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                releasePlayer();
            } else {
                YouTubeVideoPlayerActivity.hideWatermark(playerFragment);
            }
        }

        public void onLoaded(String videoId) {
            YouTubeVideoPlayerActivity.hideWatermark(playerFragment);
            if (!insetsApplied) {
                insetsApplied = true;
                // Set on the decor view so every later insets pass updates the margins; the insets
                // are returned unchanged, so other views still receive them.
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
                    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                        applyInsets(insets);
                        return insets;
                    }
                });
                // Requests a pass right away so the margins apply now instead of at the next
                // insets change.
                requestInsets();
            }
        }

        public void b() {
        }

        public void c() {
            YouTubeVideoPlayerActivity.hideWatermark(playerFragment);
            // Restarts the auto-hide countdown, 2000 ms with the default getHideDelayMillis.
            scheduleHide(getHideDelayMillis());
        }

        public void d() {
            YouTubeVideoPlayerActivity.hideWatermark(playerFragment);
            // Only changes anything if the controls are hidden and the device is in portrait; if
            // they are already visible, a pending hide stays scheduled.
            setControlsVisible(true);
        }
    }

    private boolean isLandscape() {
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        return getResources().getConfiguration().orientation == 2;
    }

    private void requestInsets() {
        // requestApplyInsets exists only from API 20, so older versions use
        // requestFitSystemWindows.
        if (Build.VERSION.SDK_INT < 20) {
            getWindow().getDecorView().requestFitSystemWindows();
        } else {
            getWindow().getDecorView().requestApplyInsets();
        }
    }

    /**
     * Moves the player view and both bars clear of the system bars: the toolbar takes the top
     * inset, the bottom bar the bottom inset, and all three the side insets. Example: a 96 px left
     * inset in landscape gives each of them a leftMargin of 96.
     */
    private void applyInsets(WindowInsetsCompat windowInsets) {
        View playerView = getPlayerView();
        if (playerView != null) {
            ((MarginLayoutParams) playerView.getLayoutParams()).leftMargin = windowInsets.getSystemWindowInsetLeft();
            ((MarginLayoutParams) playerView.getLayoutParams()).rightMargin = windowInsets.getSystemWindowInsetRight();
        }
        ((MarginLayoutParams) bottomBar.getLayoutParams()).leftMargin = windowInsets.getSystemWindowInsetLeft();
        ((MarginLayoutParams) bottomBar.getLayoutParams()).rightMargin = windowInsets.getSystemWindowInsetRight();
        ((MarginLayoutParams) bottomBar.getLayoutParams()).bottomMargin = windowInsets.getSystemWindowInsetBottom();
        ((MarginLayoutParams) toolbar.getLayoutParams()).topMargin = windowInsets.getSystemWindowInsetTop();
        ((MarginLayoutParams) toolbar.getLayoutParams()).leftMargin = windowInsets.getSystemWindowInsetLeft();
        ((MarginLayoutParams) toolbar.getLayoutParams()).rightMargin = windowInsets.getSystemWindowInsetRight();
    }

    // Looks up a view inside the player's own view hierarchy; null if the layout differs.
    private View getPlayerView() {
        // Walks fixed child indexes; a missing child, a non-ViewGroup, or a null fragment view
        // throws, and the catch returns null so applyInsets skips the player margins.
        try {
            return ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) playerFragment.getView()).getChildAt(0)).getChildAt(0)).getChildAt(5)).getChildAt(0)).getChildAt(0)).getChildAt(4);
        } catch (Exception e) {
        }
        return null;
    }

    void setupLayout(Bundle bundle) {
        setContentView(2131493916);
        this.immersive = true;
        // In portrait, a tap toggles the controls and, if they are now shown, schedules their
        // hide. In landscape setControlsVisible does nothing, so a tap only schedules a hide when
        // controlsVisible is already true.
        findViewById(R.id.video_touchview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setControlsVisible(!controlsVisible);
                if (controlsVisible) {
                    scheduleHide(getHideDelayMillis());
                }
            }
        });
    }

    void startPlayerIfNeeded(VideoFile videoFile) {
        // Keeps a second fragment from being added while a fragment or player still exists.
        if (this.playerFragment == null && this.youTubePlayer == null) {
            startPlayer(videoFile);
        }
    }

    void showVideoInfo(VideoFile videoFile) {
        String str = null;
        setActionBarVisible(true);
        findViewById(R.id.video_fav_btn).setSelected(videoFile.isFavorite);
        // The badge is GONE (8) unless the video is reposted.
        findViewById(R.id.video_reposted_badge).setVisibility(!videoFile.isReposted ? 8 : 0);
        ((TextView) findViewById(R.id.title)).setText(VideoUtils.getTitle(videoFile));
        ((TextView) findViewById(R.id.video_views)).setText(getResources().getQuantityString(2131689648, videoFile.viewsCount, new Object[]{Integer.valueOf(videoFile.viewsCount)}));
        ((TextView) findViewById(R.id.likes)).setText(videoFile.likesCount > 0 ? StringUtils.formatCount(videoFile.likesCount) : null);
        ((TextView) findViewById(R.id.comments)).setText(videoFile.commentsCount > 0 ? StringUtils.formatCount(videoFile.commentsCount) : null);
        // A count of zero or less sets null text, leaving the view empty; likes and comments above
        // follow the same rule.
        TextView textView = (TextView) findViewById(R.id.reposts);
        if (videoFile.repostsCount > 0) {
            str = StringUtils.formatCount(videoFile.repostsCount);
        }
        textView.setText(str);
        // Makes the platform rebuild the options menu for the newly shown video.
        invalidateOptionsMenu();
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // With showTitleInBar the bar shows the video title and returns; otherwise it shows
            // the header title, or an empty string when the header is hidden.
            if (this.showTitleInBar) {
                supportActionBar.setTitle(VideoUtils.getTitle(videoFile));
                return;
            }
            String str2;
            if (videoFile.isHeaderHidden()) {
                str2 = "";
            } else {
                str2 = videoFile.headerTitle;
            }
            supportActionBar.setTitle(str2);
        }
    }

    private void startPlayer(final VideoFile videoFile) {
        this.playerFragment = new PlayerFragment();
        // The fragment replaces whatever is in the container, and initialize is called on it right
        // after the commit.
        getFragmentManager().beginTransaction().replace(R.id.video_player_fragment, this.playerFragment).commit();
        this.playerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {

            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // Only the player is cleared; playerFragment stays set, so neither onResume nor
                // startPlayerIfNeeded starts another attempt.
                youTubePlayer = null;
                onInitFailed();
            }

            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
                // The parameter shadows the field, so the field is assigned through the qualified
                // this.
                YouTubeVideoPlayerActivity.this.youTubePlayer = youTubePlayer;
                youTubePlayer.a(8);
                youTubePlayer.setPlayerStateChangeListener(new PlayerEventListener());
                // A restored player keeps its state, so only a fresh one loads the video. Example:
                // a URL ending in "watch?v=abc123" loads "abc123"; a URL with no v parameter
                // passes null.
                if (!restored) {
                    youTubePlayer.a(Uri.parse(videoFile.url).getQueryParameter("v"));
                }
                if (!youTubePlayer.c()) {
                    youTubePlayer.b();
                }
                hideWatermark(playerFragment);
                if (isLandscape()) {
                    youTubePlayer.a(true);
                }
            }
        });
        // Shows the controls while initialization is still pending; this does nothing in
        // landscape.
        setControlsVisible(true);
    }

    // Hides a control inside the player's own view hierarchy; ignored if the layout differs.
    private static void hideWatermark(YouTubePlayerFragment youtubeFragment) {
        // Shares the first five steps of getPlayerView's path but takes child 1 at that level; any
        // exception, including one from a view that does not exist yet, is ignored.
        try {
            ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) youtubeFragment.getView()).getChildAt(0)).getChildAt(0)).getChildAt(5)).getChildAt(0)).getChildAt(1).setVisibility(8);
        } catch (Exception e) {
        }
    }

    private void releasePlayer() {
        // Called on destroy and on service disconnection; clearing both fields lets onResume
        // create a new player.
        if (this.youTubePlayer != null) {
            this.youTubePlayer.a();
            this.youTubePlayer = null;
        }
        this.playerFragment = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.youTubePlayer != null) {
            // Passes the current orientation on each change, and insets are re-requested because
            // they differ between orientations.
            this.youTubePlayer.a(isLandscape());
        }
        requestInsets();
    }

    /**
     * Starts false and changes only inside setControlsVisible.
     */
    private boolean controlsVisible;
    /**
     * The running show or hide animation, or null once it ends.
     */
    private Animator animator;

    void setControlsVisible(boolean visible) {
        // Does nothing when already in the requested state or in landscape. Example: in landscape
        // the auto-hide runnable's call with false leaves the bars as they are.
        if (controlsVisible != visible && !isLandscape()) {
            controlsVisible = visible;

            // Cancelling the old set runs its onAnimationEnd, so a cancelled hide still sets both
            // bars GONE and calls onControlsHidden before the new show's onAnimationStart makes
            // them visible again.
            cancelHide();
            if (animator != null) {
                animator.cancel();
            }

            immersive = true;

            if (visible) {
                // Clearing the fullscreen and hide-navigation flags brings the system bars back;
                // the hide branch sets them again.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(toolbar, View.ALPHA, 1.f),
                        ObjectAnimator.ofFloat(bottomBar, View.ALPHA, 1.f)
                );

                animatorSet.setDuration(300);
                animatorSet.setInterpolator(showInterpolator);

                animator = animatorSet;
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        toolbar.setVisibility(View.VISIBLE);
                        // With showTitleInBar the bottom bar stays GONE even while the controls
                        // are shown.
                        bottomBar.setVisibility(showTitleInBar ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator = null;
                    }
                });

                animatorSet.start();
            } else {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(toolbar, View.ALPHA, 0.f),
                        ObjectAnimator.ofFloat(bottomBar, View.ALPHA, 0.f)
                );

                animatorSet.setDuration(300);
                animatorSet.setInterpolator(hideInterpolator);

                animator = animatorSet;
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator = null;
                        // The bars go GONE only after the fade so they stay visible while it runs.
                        toolbar.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        onControlsHidden();
                    }
                });

                animatorSet.start();
            }
        }
    }

    /**
     * At most one hide is pending at a time.
     */
    private Runnable hideControlsRunnable;

    void scheduleHide(int delay) {
        // Removing the old runnable restarts the countdown instead of stacking hides. Example:
        // scheduleHide(2000) at 0 ms and again at 1500 ms hides once, at 3500 ms.
        if (hideControlsRunnable != null) {
            removeCallbacks(hideControlsRunnable);
        }

        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                setControlsVisible(false);
                // Cleared after running so a later cancelHide has nothing to remove.
                hideControlsRunnable = null;
            }
        };
        postDelayed(hideControlsRunnable, delay);
    }

    void cancelHide() {
        if (hideControlsRunnable != null) {
            removeCallbacks(hideControlsRunnable);
            hideControlsRunnable = null;
        }
    }

    /**
     * Runs when a hide animation ends or is cancelled; empty here.
     */
    void onControlsHidden() {}

    /**
     * Hiding affects only the toolbar and action bar; controlsVisible and the bottom bar keep
     * their state.
     */
    void setOverlayVisible(boolean visible) {
        if (visible) {
            toolbar.setVisibility(View.VISIBLE);
            setControlsVisible(true);
            setActionBarVisible(true);
        } else {
            toolbar.setVisibility(View.GONE);
            setActionBarVisible(false);
        }
    }

    int getHideDelayMillis() {
        return 2000;
    }

    void onPlayerIdle() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioFacade.onVideoPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoFile videoFile = getVideoFile();
        // A video file is required; this creates the first player and re-creates one after
        // releasePlayer.
        if (this.playerFragment == null && this.youTubePlayer == null && videoFile != null) {
            startPlayer(videoFile);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        try {
            // A NullPointerException thrown while dispatching is logged, and the event is reported
            // as not handled.
            return super.dispatchTouchEvent(motionEvent);
        } catch (NullPointerException e) {
            VkTracker.instance.logException(e);
            return false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        try {
            super.onSaveInstanceState(bundle);
        } catch (Throwable th) {
        }
    }
}
