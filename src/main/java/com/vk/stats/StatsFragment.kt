/*
 * Shows a page's statistics in a web fragment whose address is passed as key_url.
 */
package com.vk.stats

import com.vk.navigation.Navigator
import com.vk.webapp.VkUiFragment

/** The statistics of a page (a community's): the platform's web page of them. */
class StatsFragment : VkUiFragment() {

    class Builder : Navigator(StatsFragment::class.java) {
        /**
         * Negates the owner id, so community -5 gives gid 5.
         */
        fun setOwnerId(ownerId: Int) = apply { args.putString("key_url", "https://vk.com/stats?gid=${-ownerId}") }
    }
}
