package com.vk.music.podcasts.single;

import com.vk.dto.music.MusicTrack;

import java.util.List;

/** The podcast page as its presenter drives it. */
public interface PodcastScreenContract$View {
    /** The episode, then the owner's other episodes. */
    void showEpisode(MusicTrack episode, List<MusicTrack> others);

    /** The generic error screen. */
    void showError();
}
