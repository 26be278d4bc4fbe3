package com.google.android.youtube.player;

/**
 * Stands in for the YouTube Android Player API (no registry serves it): the player as the app calls it, under the
 * short names the app's code uses. The stand-in plays nothing: see {@link YouTubePlayerFragment}.
 */
public interface YouTubePlayer {

    /** Why the player stopped. */
    enum ErrorReason {
        /**
         * Only this reason exists here, and Provider declares no methods. The library offers more
         * reasons and a Provider.initialize method.
         */
        UNEXPECTED_SERVICE_DISCONNECTION
    }

    /** Who hands out players: the player fragment. */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean restored);
    }

    /** The player's events: a() loading, onLoaded, b() an ad started, c() the video started, d() it ended, onError. */
    interface PlayerStateChangeListener {
        void a();

        void onError(ErrorReason reason);

        void onLoaded(String videoId);

        void b();

        void c();

        void d();
    }

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** Sets the full-screen control flags. */
    void a(int flags);

    /** Loads the video of this id. */
    void a(String videoId);

    /** Goes full screen, or leaves it. */
    void a(boolean fullscreen);

    /** Whether it plays. */
    boolean c();

    /** Plays. */
    void b();

    /** Releases the player. */
    void a();
}
