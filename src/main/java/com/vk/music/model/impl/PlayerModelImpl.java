/*
 * One shared instance, reached through getInstance, holds the current track and a playing flag.
 * Two tracks count as the same when both owner id and id match, and that test decides whether play
 * toggles the flag or switches track.
 */
package com.vk.music.model.impl;

import com.vk.dto.music.MusicTrack;
import com.vk.music.PlayerRefer;
import com.vk.music.model.PlayerModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the audio player engine (no sound here): it keeps the current track and the playing state, and
 * tells the listeners of each change, as the engine would.
 */
public final class PlayerModelImpl implements PlayerModel {
    private static final PlayerModelImpl INSTANCE = new PlayerModelImpl();

    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being told of a change
     * without breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MusicTrack current;
    private boolean playing;

    public static PlayerModel getInstance() {
        return INSTANCE;
    }

    @Override
    public MusicTrack getCurrentTrack() {
        return current;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void play(MusicTrack track, PlayerRefer refer) {
        // Example: play(A) with nothing current starts A with onModelUpdated; play(A) again pauses
        // it and once more resumes it, each with onPlaybackStateChanged; play(B) switches and
        // fires onModelUpdated.
        if (current != null && current.getOwnerId() == track.getOwnerId() && current.getId() == track.getId()) {
            playing = !playing;
            for (Listener l : listeners) l.onPlaybackStateChanged(this);
            return;
        }
        current = track;
        playing = true;
        for (Listener l : listeners) l.onModelUpdated(this);
    }

    @Override
    public void stop() {
        current = null;
        playing = false;
        for (Listener l : listeners) l.onModelReset(this);
    }

    @Override
    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
