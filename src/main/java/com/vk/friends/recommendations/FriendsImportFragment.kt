package com.vk.friends.recommendations

import com.vk.api.account.AccountSearchContacts
import com.vk.core.util.AppContextHolder
import com.vk.lists.PaginationHelper
import com.dalsaza.lite.R
import com.dalsaza.lite.RequestUserProfile
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.data.Friends
import com.dalsaza.lite.data.VKFromList
import com.dalsaza.lite.ui.SearchViewWrapper
import io.reactivex.functions.Consumer

class FriendsImportFragment {

    private class ContactsLoadConsumer<T> (private val fragment: FriendsImportFragment, private val paginationHelper: PaginationHelper?) : Consumer<VKFromList<Item>> {
        override fun accept(list: VKFromList<Item>) {
            // An empty or absent cursor means the first page, so old items are cleared before
            // adding; later pages append. With no paginationHelper every load replaces the list.
            if (paginationHelper?.getNextFrom().isNullOrEmpty()) {
                fragment.adapter.clear()
            }
            // The old cursor is checked above before this overwrites it.
            paginationHelper?.setNextFrom(list.getNextFrom())
            fragment.adapter.addAll(list)
        }
    }

    private class ContactsImportCallbacks : AccountSearchContacts.Callback {

        override fun getFriendsList(): ArrayList<UserProfile> {
            val list = ArrayList<UserProfile>()
            Friends.getFriends(list)
            return list
        }

        /**
         * count is passed twice: once to pick the plural form, once as the format argument, so 3
         * picks the plural form for 3 and fills it with 3.
         */
        override fun getSummaryText(count: Int): String {
            return AppContextHolder.context.resources.getQuantityString(
                    R.plurals.contact_import_summary,
                    count,
                    count)
        }
    }


    private class FriendRequestResultConsumer<T> (private val fragment: FriendsImportFragment, private val profile: RequestUserProfile, private val enabled: Boolean) : Consumer<Int> {
        override fun accept(integer: Int?) {
            // Only an exact 0 leaves requestSent unchanged; any other value, or null, sets it to
            // enabled.
            if (integer == null || integer != 0) {
                profile.requestSent = enabled
            }

            // Items are matched by profile equality; only the first match is refreshed, and
            // nothing happens if none matches.
            val findItem = fragment.adapter.list.find { it.getProfile() == profile }

            findItem?.let { fragment.adapter.updateItem(it, it) }
        }
    }


    class SearchQueryListener (private val fragment: FriendsImportFragment) : SearchViewWrapper.Listener {

        override fun onQueryStarted(searchString: String?) {
            // Ничего не нужно делать
        }

        override fun onQueryChanged(searchString: String?) {
            fragment.adapter.setQuery(searchString)
        }

        override fun onQuerySubmitted(searchString: String?) {
            // Ничего не нужно делать
        }
    }

}
