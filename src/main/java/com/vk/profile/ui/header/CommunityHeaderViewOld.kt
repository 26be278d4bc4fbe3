/*
 * Adds nothing; its Cover extends this class, not the live-cover header, so it keeps a plain cover
 * view.
 */
package com.vk.profile.ui.header

import android.content.Context

/** The community header before the redesign (FEATURE_COMMUNITY_REDESIGN off); with a live cover, [Cover]. */
open class CommunityHeaderViewOld(context: Context) : CommunityHeaderView(context) {
    class Cover(context: Context) : CommunityHeaderViewOld(context)
}
