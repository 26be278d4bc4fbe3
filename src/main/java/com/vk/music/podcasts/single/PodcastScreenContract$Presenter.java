/*
 * PodcastPageFragment calls load when its view is made and again on retry, and release in A_.
 */
package com.vk.music.podcasts.single;

/** Drives the podcast page: loads the episode and its owner's other episodes, plays the episode. */
public interface PodcastScreenContract$Presenter {
    PodcastScreenContract$View getView();

    void load();

    /** Plays the page's episode (or pauses it, when it plays). */
    void play();

    void release();
}
