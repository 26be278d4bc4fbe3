/*
 * Lists the feature types, each with whether it starts switched on.
 */
package com.vk.toggle

class Features {
    enum class Type(val byDefault: Boolean) {
        /** The community screen's new header (CommunityHeaderItemsFactory), not the old info rows. */
        FEATURE_COMMUNITY_REDESIGN(true)
    }
}
