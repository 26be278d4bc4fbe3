/*
 * Holds no fields or behaviour; the private constructor leaves the one instance made when the
 * class loads.
 */
package com.vk.music.podcasts.single;

/**
 * The podcast page contract's shared defaults object (PodcastScreenContract.DEFAULTS); only INSTANCE exists.
 */
public final class PodcastScreenContract$Defaults {
    static final PodcastScreenContract$Defaults INSTANCE = new PodcastScreenContract$Defaults();

    private PodcastScreenContract$Defaults() {
    }
}
