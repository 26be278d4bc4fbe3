/*
 * Podcast screen contract that exposes a shared defaults instance through the DEFAULTS constant.
 */
package com.vk.music.podcasts.single;

import com.vk.mvp.BaseScreenContract;

public interface PodcastScreenContract extends BaseScreenContract {
    public static final PodcastScreenContract$Defaults DEFAULTS = PodcastScreenContract$Defaults.INSTANCE;
}
