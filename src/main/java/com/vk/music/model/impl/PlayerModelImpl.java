package com.vk.music.model.impl;

import com.vk.dto.music.MusicTrack;
import com.vk.music.PlayerRefer;
import com.vk.music.model.PlayerModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the audio player engine (no sound here): it keeps the current track, the playing state and
 * where playback came from, and tells the listeners of each change, as the engine would.
 */
public final class PlayerModelImpl implements PlayerModel {
    private static final PlayerModelImpl INSTANCE = new PlayerModelImpl();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MusicTrack current;
    private PlayerRefer refer;
    private boolean playing;

    public static PlayerModel getInstance() {
        return INSTANCE;
    }

    @Override
    public MusicTrack getCurrentTrack() {
        return current;
    }

    public PlayerRefer getRefer() {
        return refer;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void play(MusicTrack track, PlayerRefer refer) {
        if (current != null && current.getOwnerId() == track.getOwnerId() && current.getId() == track.getId()) {
            playing = !playing;
            for (Listener l : listeners) l.onPlaybackStateChanged(this);
            return;
        }
        current = track;
        this.refer = refer;
        playing = true;
        for (Listener l : listeners) l.onModelUpdated(this);
    }

    @Override
    public void stop() {
        current = null;
        refer = null;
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
