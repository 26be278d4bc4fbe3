/*
 * Opens a composer fragment class through Navigator. setOwnerId writes into args under
 * PostingPresenter.KEY_OWNER_ID, which PostingPresenter.init reads back. The companion gives the
 * minimum height as 360 dp converted by Screen.dp.
 */
package com.vk.newsfeed.posting

import com.vk.core.util.Screen
import com.vk.navigation.Navigator

/** Opens the post composer [fragment]. */
class PostingFragmentBuilder(fragment: Class<out PostingFragment>) : Navigator(fragment) {

    /** Opens it for a community's wall ([ownerId] negative) or a user's. */
    fun setOwnerId(ownerId: Int) = apply { args.putInt(PostingPresenter.KEY_OWNER_ID, ownerId) }

    companion object {
        /** The lowest a tablet dialog of the composer gets. */
        @JvmStatic
        fun getMinHeight() = Screen.dp(360)
    }
}
