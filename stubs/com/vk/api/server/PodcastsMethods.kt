package com.vk.api.server

/**
 * Stands in for the API server's podcast methods: podcasts.getEpisodes, over the episodes that AudioMethods
 * keeps among its tracks. Loaded by ApiServer on the first podcasts.* call.
 */
internal object PodcastsMethods {
    init {
        AudioMethods.registerPodcasts()
    }
}
