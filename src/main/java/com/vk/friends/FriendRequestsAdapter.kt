package com.vk.friends

import android.support.v7.widget.RecyclerView
import com.vk.common.widget.HeaderHolder
import com.dalsaza.lite.R
import com.dalsaza.lite.RequestUserProfile

class FriendRequestsAdapter {


    private class FriendRequestsHeaderDelegate(adapter: FriendRequestsAdapter)
        : FriendRequestsBaseDelegate(adapter) {

        /**
         * True only when a profile turns from not viewed, or absent, into viewed.
         */
        override fun isNewlyFlagged(oldProfile: RequestUserProfile?,
                                    newProfile: RequestUserProfile?, oldIndex: Int, newIndex: Int): Boolean {
            return (oldProfile == null || !oldProfile.viewed) && newProfile != null && newProfile.viewed
        }

        override fun bindHeader(holder: RecyclerView.ViewHolder?, position: Int) {
            val headerHolder = holder as HeaderHolder
            headerHolder.setTitle(R.string.special_friends_received_requests_label)
        }

        /**
         * The profile argument is ignored: the header is empty only when there are no new requests
         * and no suggestions.
         */
        override fun isEmpty(profile: RequestUserProfile?): Boolean {
            return getAdapter().getNewRequestsCount() == 0 && getAdapter().getSuggestionsCount() == 0
        }
    }

}
