/*
 * Builds navigation to the podcasts list fragment, storing the owner id under the
 * "Podcast.OwnerId" argument key.
 */
package com.vk.music.podcasts.list;

import com.vk.navigation.Navigator;

public final class PodcastsListNavigator extends Navigator {
    public PodcastsListNavigator(int ownerId) {
        super(PodcastsListFragment.class);
        this.args.putInt("Podcast.OwnerId", ownerId);
    }
}
