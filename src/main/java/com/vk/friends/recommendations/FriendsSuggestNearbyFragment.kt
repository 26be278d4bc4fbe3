/*
 * Declares the row holder for the nearby-users list, which inflates
 * friends_suggest_nearby_user_item and gives its location indicator a LocatorIndicatorDrawable.
 */
package com.vk.friends.recommendations

import android.view.View
import android.view.ViewGroup
import com.vk.common.widget.LocatorIndicatorDrawable
import com.dalsaza.lite.R
import com.dalsaza.lite.RequestUserProfile
import com.dalsaza.lite.ui.holder.RecyclerHolder

/**
 * Экран со списком пользователей, которые находятся рядом.
 */
class FriendsSuggestNearbyFragment {

    class NearbyUserHolder(parent: ViewGroup) : RecyclerHolder<RequestUserProfile>(
            R.layout.friends_suggest_nearby_user_item, parent
    ) {

        init {
            // Each holder creates its own drawable from its own context.
            this.itemView.findViewById<View>(R.id.location_indicator).background =
                    LocatorIndicatorDrawable(getContext())
        }

        override fun bind(item: RequestUserProfile?) {
        }
    }
}
