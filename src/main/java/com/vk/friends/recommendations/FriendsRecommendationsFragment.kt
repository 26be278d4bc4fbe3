package com.vk.friends.recommendations

import com.vk.api.friends.FriendsGetRequestsNotificationsResponse
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.dalsaza.lite.MenuCounterUpdater
import com.dalsaza.lite.MenuCountersState
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.data.Friends
import io.reactivex.functions.Consumer

class FriendsRecommendationsFragment {

    private object ImportedContactsListener : Function1<List<String>, Unit> {
        override fun invoke(numbers: List<String>) {
        }
    }

    private object MenuCounterResetConsumer : Consumer<Boolean> {
        /**
         * The flag is ignored; the counter is reset whatever the value.
         */
        override fun accept(flag: Boolean?) {
            // Сбрасываем счетик и обновляем все меню
            MenuCountersState.setFriendsRequestsCount(0)
            MenuCounterUpdater.update()
        }
    }


    class FriendsRecommendationsNavigator : Navigator(FriendsRecommendationsFragment::class.java) {
        /**
         * Setters return this, so calls chain:
         * FriendsRecommendationsNavigator().setType(type).hideToolbar().
         */
        fun setType(type: String): FriendsRecommendationsNavigator {
            args.putString(NavigatorKeys.TYPE, type)
            return this
        }

        fun hideToolbar(): FriendsRecommendationsNavigator {
            // Uses a literal key, not a NavigatorKeys constant; the reading side must use the same
            // string.
            args.putBoolean("hide_toolbar", true)
            return this
        }

        companion object
    }

    class RecommendedFriendsSource : FriendsGetRequestsNotificationsResponse.Callback {

        /**
         * Builds a fresh list on each call, filled by Friends.getFriends.
         */
        override fun getFriends(): ArrayList<UserProfile> {
            val list = ArrayList<UserProfile>()
            Friends.getFriends(list)
            return list
        }
    }
}
