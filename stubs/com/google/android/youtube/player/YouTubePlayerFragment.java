package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stands in for the YouTube Player API's player fragment (no registry serves the API; there is no YouTube service
 * here). Once shown it hands out a player that plays nothing: it keeps the video it was given, whether it plays
 * and whether it is full screen, and reports loading, loaded and started to its listener as a player would. The
 * API key is not checked.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener pending;
    private Player player;

    public void initialize(String apiKey, YouTubePlayer.OnInitializedListener listener) {
        pending = listener;
        if (isAdded()) deliver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // An empty frame; the API's own fragment puts its player view here.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        deliver();
    }

    private void deliver() {
        if (pending == null) return;
        YouTubePlayer.OnInitializedListener listener = pending;
        pending = null;
        boolean restored = player != null;
        if (player == null) player = new Player();
        // Always a success; the YouTube Player API can instead call onInitializationFailure (a
        // missing service, for one), which this stub never does.
        listener.onInitializationSuccess(this, player, restored);
    }

    /** The player: nothing is decoded or shown. */
    static final class Player implements YouTubePlayer {
        String videoId;
        boolean playing;
        boolean fullscreen;
        int flags;
        private PlayerStateChangeListener listener;

        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        public void a(int flags) {
            this.flags = flags;
        }

        public void a(String videoId) {
            this.videoId = videoId;
            if (listener != null) {
                listener.a();
                listener.onLoaded(videoId);
            }
        }

        public void a(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        public boolean c() {
            return playing;
        }

        public void b() {
            if (videoId == null || playing) return;
            playing = true;
            if (listener != null) listener.c();
        }

        public void a() {
            playing = false;
            listener = null;
        }
    }
}
