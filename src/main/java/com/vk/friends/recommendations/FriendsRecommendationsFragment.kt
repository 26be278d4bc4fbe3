/*
 * Builds a column in code: an optional toolbar, two tappable rows, then a RecyclerView backed by
 * FriendRequestsAdapter. Once the view exists, load fetches the requests and suggestions into the
 * adapter. If any request is unviewed, it sends FriendsDeleteAllRequests, and that call's success
 * resets the friends-requests menu counter. The adapter calls back into addFriend.
 * FriendsRecommendationsNavigator writes the arguments that onCreateView reads.
 */
package com.vk.friends.recommendations

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.vk.api.base.ThrowableExt
import com.vk.api.friends.FriendsAdd
import com.vk.api.friends.FriendsDeleteAllRequests
import com.vk.api.friends.FriendsGetRequestsNotifications
import com.vk.api.friends.FriendsGetRequestsNotificationsResponse
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.VKRxExt
import com.vk.fave.fragments.ErrorLogger
import com.vk.friends.FriendRequestsAdapter
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.dalsaza.lite.MenuCounterUpdater
import com.dalsaza.lite.MenuCountersState
import com.dalsaza.lite.R
import com.dalsaza.lite.RequestUserProfile
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.data.Friends
import io.reactivex.functions.Consumer

/**
 * The friend requests received and the users suggested, each with a button to add them; rows above open the import
 * of contacts and the user's QR code. Once shown, the requests count as seen.
 */
class FriendsRecommendationsFragment : BaseFragment() {

    private val adapter = FriendRequestsAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val column = LinearLayout(inflater.context)
        column.orientation = LinearLayout.VERTICAL
        // The toolbar shows unless the argument is true, so missing arguments also show it.
        if (arguments?.getBoolean("hide_toolbar") != true) {
            column.addView(Toolbar(inflater.context).apply { setTitle(R.string.friends_title) })
        }
        // The first row opens the contacts import; the second passes a null action, so
        // IconTextHolder opens the QR code dialog.
        column.addView(IconTextHolder(column, this, R.string.friends_import) { Navigator(FriendsImportFragment::class.java).open(activity) }.itemView)
        column.addView(IconTextHolder(column, this, R.string.friends_qr_code, null).itemView)
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        column.addView(list)
        return column
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading here fetches the data again each time the view is created.
        load()
    }

    private fun load() {
        VKRxExt.addTo(FriendsGetRequestsNotifications(RecommendedFriendsSource()).toUiObservable().subscribe({
            adapter.setData(it)
            // Checked after setData, so the count comes from the new response.
            if (adapter.getNewRequestsCount() > 0) {
                // Errors of this call go to ErrorLogger and are not shown to the user.
                VKRxExt.addTo(FriendsDeleteAllRequests().toUiObservable().subscribe(MenuCounterResetConsumer, ErrorLogger), this)
            }
        }, ThrowableExt::showToastError), this)
    }

    /** Adds [user] as a friend: a request accepted shows the lists again; one sent marks the row. */
    fun addFriend(user: RequestUserProfile) {
        VKRxExt.addTo(FriendsAdd(user.uid).toUiObservable().subscribe({
            // A result of 1 marks the user as sent and redraws; any other result reloads both
            // lists.
            if (it == 1) {
                user.requestSent = true
                adapter.notifyDataSetChanged()
            } else load()
        }, ThrowableExt::showToastError), this)
    }

    private object ImportedContactsListener : Function1<List<String>, Unit> {
        override fun invoke(numbers: List<String>) {
        }
    }

    private object MenuCounterResetConsumer : Consumer<Boolean> {
        override fun accept(flag: Boolean?) {
            // Сбрасываем счетик и обновляем все меню
            MenuCountersState.setFriendsRequestsCount(0)
            MenuCounterUpdater.update()
        }
    }


    class FriendsRecommendationsNavigator : Navigator(FriendsRecommendationsFragment::class.java) {
        fun setType(type: String): FriendsRecommendationsNavigator {
            args.putString(NavigatorKeys.TYPE, type)
            return this
        }

        fun hideToolbar(): FriendsRecommendationsNavigator {
            // The key must match the one read in onCreateView.
            args.putBoolean("hide_toolbar", true)
            return this
        }

        companion object
    }

    class RecommendedFriendsSource : FriendsGetRequestsNotificationsResponse.Callback {

        /**
         * Returns a new list filled by Friends.getFriends on each call.
         */
        override fun getFriends(): ArrayList<UserProfile> {
            val list = ArrayList<UserProfile>()
            Friends.getFriends(list)
            return list
        }
    }
}
