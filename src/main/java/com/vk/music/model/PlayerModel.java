/*
 * Screens read the current track and the playing state, then read them again whenever a listener
 * is told something changed.
 */
package com.vk.music.model;

import com.vk.dto.music.MusicTrack;
import com.vk.music.PlayerRefer;

/** The player as screens see it: the current track, whether it plays, and the changes of both. */
public interface PlayerModel {

    /**
     * AudioPlayerActivity handles all three events the same way, by redrawing from the model.
     */
    interface Listener {
        /** Another track became the current one. */
        void onModelUpdated(PlayerModel model);

        /** The current track started or stopped playing. */
        void onPlaybackStateChanged(PlayerModel model);

        /** The player was stopped and has no track. */
        void onModelReset(PlayerModel model);

        /** A listener that hears nothing until its subclass overrides a method. */
        abstract class PlayerModelListener implements Listener {
            @Override
            public void onModelUpdated(PlayerModel model) {
            }

            @Override
            public void onPlaybackStateChanged(PlayerModel model) {
            }

            @Override
            public void onModelReset(PlayerModel model) {
            }
        }
    }

    /**
     * Null when no track is set; AudioPlayerActivity checks for null before playing.
     */
    MusicTrack getCurrentTrack();

    boolean isPlaying();

    /** Plays [track]; the current track toggles between playing and paused. */
    void play(MusicTrack track, PlayerRefer refer);

    void stop();

    /**
     * Pair each addListener with removeListener, as AudioPlayerActivity does in onCreate and
     * onDestroy.
     */
    void addListener(Listener listener);

    void removeListener(Listener listener);
}
